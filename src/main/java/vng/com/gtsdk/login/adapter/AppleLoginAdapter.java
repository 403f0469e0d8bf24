/*
 * Signs users in through the Apple social module and exchanges the result with the user server.
 * create() runs the Apple login. On success, requestCreateUser posts the OAuth code to the
 * createUser endpoint, and handleCreate builds, saves and returns a new UserInfo. updateSession()
 * posts the stored user and session IDs to checkClientSession and, through handleUpdate, refreshes
 * and saves the existing UserInfo. When the server answers -108, it restarts create() instead. The
 * request callbacks and the login failure paths hide the hud.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.gtapplekit.social.GTAppleSocial;

public class AppleLoginAdapter extends LoginAdapter {

	@Override
	public void create(final LoginListener listener) {
		super.create(listener);
		// Null when no module is registered under "Apple"; in that case Utils.throwException is
		// called instead of logging in.
		GTAppleSocial appleLogin = (GTAppleSocial) GTSocialManager.shared.getModule("Apple");
		if (appleLogin != null) {
			appleLogin.login(new SocialListener<HashMap<String, Object>>() {
				@Override
				public void onSuccess(HashMap<String, Object> objectHashMap) {
					requestCreateUser(objectHashMap);
				}

				@Override
				public void onFail(String s) {
					GTSDK.shared.hideHud();
					AppleLoginAdapter.this.listener.onFail(new Error(s));
				}

				@Override
				public void onCancel() {
					GTSDK.shared.hideHud();
					// A cancel is reported as a failure, with a skip message that names Apple.
					String message = Utils.getString(R.string.skipLoginMessage, "Apple");
					AppleLoginAdapter.this.listener.onFail(new Error(message));
				}
			});
		} else {
			Utils.throwException(new Exception("Apple kit not found."));
		}

	}

	@Override
	public void updateSession(final UserInfo userInfo, final LoginListener listener) {
		super.updateSession(userInfo, listener);
		final String userID = userInfo.userId;
		final String sessionID = userInfo.sessionId;
		final String gameID = GTSDK.shared.gameInfo.gameID;
		final String ver = AI.prt("1.2.3");
		final String ts = Utils.getTimeStamp();
		// The signature covers gameID, userID, sessionID and ts in that order; ver is sent but not
		// signed.
		String sig = AI.jdwp(new String[]{gameID, userID, sessionID, ts});
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", userID);
		params.put("sessionID", sessionID);
		params.put("gameID", gameID);
		params.put("ver", ver);
		params.put("timestamp", ts);
		params.put("sig", sig);

		String urlString = Utils.getUserURL() + "/api/login/checkClientSession";
		Request.post(urlString, params, new RequestListener() {
			@Override
			public void success(JSONObject json) {
				if (json.has("returnCode")) {
					// returnCode is parsed as a double and then truncated, so "1" and "1.0" both
					// give 1; a non-numeric value throws NumberFormatException.
					int returnCode = (int) Double.parseDouble(json.optString("returnCode"));
					if (returnCode == 1) {
						handleUpdate(json, userInfo);
					} else if (returnCode == 2) {
						// Code 2 shows the server message first and applies the update only from
						// the OK action of the alert.
						Utils.showAlert(json.optString("message"), vng.com.gtsdk.gtapplekit.R.string.ok, new GTDialog.GTDialogAction() {
							@Override
							public void handle() {
								handleUpdate(json, userInfo);
							}
						});
					} else if (returnCode == -108) {
						// -108 starts a fresh Apple login with the same listener instead of
						// reporting a failure.
						create(listener);
					} else {
						String message = "";
						if (json.has("message")) {
							message = json.optString("message");
						}
						Error error = new Error(message);
						listener.onFail(error);
					}
				} else {
					String message = "";
					if (json.has("message")) {
						message = json.optString("message");
					}
					Error error = new Error(message);
					listener.onFail(error);
				}
				// Runs after every branch above, the alert case included.
				GTSDK.shared.hideHud();
			}

			@Override
			public void fail(Error e) {
				GTSDK.shared.hideHud();
				listener.onFail(e);
			}
		});
	}

	/**
	 * Does nothing, and calls nothing back, when the response has no data. Fields absent from data
	 * keep their old values, and map is true only for the text "true" in any case. Success goes to
	 * the listener field, not to updateSession's parameter.
	 */
	private void handleUpdate(JSONObject json, UserInfo userInfo) {
		JSONObject data = null;
		if (json.has("data")) {
			data = json.optJSONObject("data");
			if (data.has("userID")) {
				userInfo.userId = data.optString("userID");
			}
			if (data.has("sessionID")) {
				userInfo.sessionId = data.optString("sessionID");
			}
			if (data.has("map")) {
				userInfo.map = Boolean.parseBoolean(data.optString("map"));
			}
			userInfo.lastupdateSession = System.currentTimeMillis();
			if (data.has("extInfo")) {
				JSONObject ext = data.optJSONObject("extInfo");
				ExtManager.shared.setInfo(ext);
			}
			userInfo.save();
			listener.onSuccess(userInfo);
		}
	}

	private void requestCreateUser(HashMap<String,Object> result) {

		final String gameID = GTSDK.shared.gameInfo.gameID;
		// Both code and clientID must be present, because toString is called on each.
		final String code = result.get("code").toString();
		final String clientID = result.get("clientID").toString();
		final String ver = AI.prt("1.2.3");
		final String ts = Utils.getTimeStamp();
		// clientID is sent but is not part of the signature.
		String sig = AI.jdwp(new String[]{gameID, code, ts});
		HashMap<String, String> params = new HashMap<>();
		params.put("gameID", gameID);
		params.put("oauthCode", code);
		params.put("clientID", clientID);
		params.put("ver", ver);
		params.put("timestamp", ts);
		params.put("sig", sig);

		String urlString = Utils.getUserURL() + "/api/login/createUser/apple";
		Request.post(urlString, params, new RequestListener() {
			@Override
			public void success(JSONObject json) {
				// With no returnCode in the response, only the hud is hidden and no callback
				// fires.
				if (json.has("returnCode")) {
					int returnCode = (int) Double.parseDouble(json.optString("returnCode"));
					if (returnCode == 1) {
						handleCreate(json, code);
					} else if (returnCode == 2) {
						Utils.showAlert(json.optString("message"), vng.com.gtsdk.gtapplekit.R.string.ok, new GTDialog.GTDialogAction() {
							@Override
							public void handle() {
								handleCreate(json, code);
							}
						});
					} else {
						String message = "";
						if (json.has("message")) {
							message = json.optString("message");
						}
						Error error = new Error(message);
						listener.onFail(error);
					}
				}
				GTSDK.shared.hideHud();
			}

			@Override
			public void fail(Error e) {
				GTSDK.shared.hideHud();
				listener.onFail(e);
			}
		});
	}

	private void handleCreate(JSONObject json, String code) {
		if (json.has("data")) {
			UserInfo userInfo = new UserInfo();
			JSONObject data = json.optJSONObject("data");
			if (data.has("userID")) {
				userInfo.userId = data.optString("userID");
			}
			if (data.has("sessionID")) {
				userInfo.sessionId = data.optString("sessionID");
			}
			userInfo.oauthen = code;
			// optString gives an empty string when socialID is absent.
			userInfo.socialId =data.optString("socialID");
			// Apple login type
			userInfo.type = 7;
			userInfo.lastupdateSession = System.currentTimeMillis();
			if (data.has("extInfo")) {
				JSONObject ext = data.optJSONObject("extInfo");
				ExtManager.shared.setInfo(ext);
			}
			userInfo.store = Utils.getStore();
			// Saved before the listener is told, so the stored user is already current when
			// onSuccess runs.
			userInfo.save();
			listener.onSuccess(userInfo);
		}
	}

}

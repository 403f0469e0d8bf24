/*
 * Fetches a questionnaire description from a remote service and shows it to the player, either as
 * a full-screen activity or as a dialog sized to a share of the screen. freshQuestionnaire builds
 * a JSON request whose role data is encrypted with a key derived from the game id. It posts that
 * request, then decrypts and parses the reply and replaces the shared questionnaireInfo, notifying
 * the handler after each post. The show methods read that field and do nothing until a refresh has
 * stored a questionnaire. doQuestionnaireFinish marks the questionnaire finished and refreshes
 * again so the request carries the finished id.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.HttpUtil;
import com.syverio.client.core.utils.MD5Util;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireServiceImpl implements QuestionnaireService {
	public static final String VERSION = "1.2.2";

	/**
	 * Built eagerly when the class loads; with a private constructor this is the one instance, and
	 * it takes its role from QRoleInfo.instance at that moment.
	 */
	public static QuestionnaireService instance = new QuestionnaireServiceImpl();

	private QuestionnaireServiceImpl() {
		role = QRoleInfo.instance;
	}

	private static String ENCODING = "UTF-8";
	private static String cryptKey = "CRYPT_KEY_PLACEHOLDER";
	private QRoleInfo role = null;
	/**
	 * Replaced as a whole by each post; null until a refresh succeeds, and again after a reply
	 * that is empty, undecodable or lacks an id or url.
	 */
	private QuestionnaireInfo questionnaireInfo = null;
	private QuestionnaireHandler handler = null;

	@Override
	public void freshQuestionnaireAsync() {
		try {
			// freshQuestionnaire blocks on network I/O, so it runs on its own named thread; each
			// call starts a new thread, and overlapping refreshes queue on the lock inside
			// freshQuestionnaire.
			Thread freshThread = new Thread(new Runnable() {
				public void run() {
					freshQuestionnaire();
				}
			}, "QUESTIONNAIRE_THREAD");
			freshThread.start();
		} catch (Exception ex) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", ex);
		}
	}

	public void freshQuestionnaire() {
		// Same monitor as the synchronized show methods, so a show call waits until a running
		// refresh has replaced questionnaireInfo.
		synchronized (this) {
			try {
				// Must run before post, because it reads the current questionnaireInfo to add
				// finishedQnId before post overwrites that field.
				String webContent = buildFreshRequestData();
				Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire request data:" + webContent);
				post(webContent);
			} catch (Throwable e) {
				Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e);
			}
		}
	}

	private synchronized void showByActivity(Activity activity) {
		if (activity == null || questionnaireInfo == null) {
			return;
		}

		if(questionnaireInfo.isQuestionnaireFinished()){
			return;
		}
		
		Intent intent = new Intent(activity, QuestionnaireActivity.class);
		activity.startActivity(intent);
		if (handler != null) {
			handler.doQuestionnaireOpened();
		}
	}

	public void setHandler(QuestionnaireHandler handler) {
		this.handler = handler;
	}

	public QuestionnaireInfo getQuestionnaireInfo() {
		return questionnaireInfo;
	}

	public QRoleInfo getRole() {
		return role;
	}

	/**
	 * Assumes a questionnaire has been loaded; the early return makes repeat calls do nothing
	 * until a refresh stores a new, unfinished questionnaire.
	 */
	public void doQuestionnaireFinish() {
		if(questionnaireInfo.isQuestionnaireFinished()){
			return;
		}
		
		questionnaireInfo.setQuestionnaireFinished(true);
		if (handler != null) {
			handler.doQuestionnaireFinished();
		}

		// Runs after the flag is set so buildFreshRequestData adds finishedQnId; it runs on the
		// caller's thread.
		freshQuestionnaire();
	}
	
	private void doQuestionnaireFreshed(){
		if (handler != null) {
			handler.doQuestionnaireFreshed();
		}
	}

	private void post(String content) throws JSONException {
		String serviceUrl = QuestionnaireConfig.getUrl();
		// A local shadows the field so the field is assigned once, after parsing, and readers
		// never see a half-filled object.
		QuestionnaireInfo questionnaireInfo = null;
		String ret;
		try {
			ret = HttpUtil.httpPost(content.getBytes(), serviceUrl, 5000);
		} catch (Throwable e) {
			Log.e(QuestionnaireServiceImpl.class.getName(), "error", e);
			ret = null;
		}

		// A failed request leaves ret null, which skips parsing, so questionnaireInfo becomes null
		// and clears any earlier questionnaire.
		if (!TextUtils.isEmpty(ret)) {
			try {
				questionnaireInfo = jsonStr2QuestionnaireInfo(ret);
			} catch (Exception e) {
				Log.e(QuestionnaireServiceImpl.class.getName(), "error", e);
			}
		}
		this.questionnaireInfo = questionnaireInfo;

		if (this.questionnaireInfo != null) {
			Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire response data:" + this.questionnaireInfo.toJsonString());
		}
		
		// Called whether or not a questionnaire was obtained, so the handler must check
		// getQuestionnaireInfo itself.
		doQuestionnaireFreshed();
	}

	private QuestionnaireInfo jsonStr2QuestionnaireInfo(String jsonStr) throws JSONException {
		QuestionnaireInfo questionnaireInfo;

		// The reply is URL-safe Base64 of encrypted JSON, decoded with the same key that encode
		// uses.
		String origData = decode(jsonStr);
		JSONObject jsonObject = new JSONObject(origData);

		questionnaireInfo = new QuestionnaireInfo();

		if (jsonObject.has("giftInfo")) {
			questionnaireInfo.setGiftInfo(jsonObject.getString("giftInfo"));
		}

		if (jsonObject.has("url")) {
			questionnaireInfo.setUrl(jsonObject.getString("url"));
		}

		if (jsonObject.has("qnId")) {
			String id = jsonObject.getString("qnId");
			questionnaireInfo.setId(id);
		}

		if (jsonObject.has("name")) {
			questionnaireInfo.setName(jsonObject.getString("name"));
		}

		if (jsonObject.has("callbackUrl")) {
			questionnaireInfo.setCallbackUrl(jsonObject.getString("callbackUrl"));
		}

		// Both id and url are required; giftInfo, name and callbackUrl are optional, and any
		// missing key is skipped.
		if (TextUtils.isEmpty(questionnaireInfo.getId()) || TextUtils.isEmpty(questionnaireInfo.getUrl())) {
			questionnaireInfo = null;
		}

		return questionnaireInfo;
	}

	private String buildFreshRequestData() {

		JSONObject objRoleInfo = buildRoleInfoJsonData();
		if (questionnaireInfo != null && questionnaireInfo.isQuestionnaireFinished()) {
			JSONUtil.buildJSONObject(objRoleInfo, "finishedQnId", questionnaireInfo.getId());
		}

		// Only the role JSON is encrypted; the outer object stays plain, e.g.
		// {"userInfo":"<base64>","appId":<gameId>,"cryptType":"1"}.
		String roleInfoString = encode(objRoleInfo.toString());

		JSONObject jsonObject = new JSONObject();
		JSONUtil.buildJSONObject(jsonObject,
				"userInfo", roleInfoString, 
				"appId", QuestionnaireConfig.getGameId(), 
				"cryptType", "1");

		return jsonObject.toString();
	}

	public String buildQuestionnaireUrl() {
		QuestionnaireInfo questionnaireInfo = getQuestionnaireInfo();
		if (questionnaireInfo == null) {
			return null;
		}

		String url = questionnaireInfo.getUrl();
		if (url == null) {
			return null;
		}

		int pos = url.indexOf("?ext");
		if (pos > 0) {
			url = url.substring(0, pos);
		}

		String roleInfoBase64 = encode(buildRoleInfoString());

		return setExtToUrl(url, roleInfoBase64);
	}

	private String setExtToUrl(String url, String ext) {
		if (url != null) {
			String input = "?";
			if (url.contains("?")) {
				input = "&";
			}

			url += input + "ext=" + ext;
		}

		return url;
	}

	private JSONObject buildRoleInfoJsonData() {
		return JSONUtil.buildJSONObject("gameId", QuestionnaireConfig.getGameId(), "channel", QuestionnaireConfig.getChannel(), "roleInfo", role);
	}

	private String buildRoleInfoString() {
		JSONObject roleInfoJsonData = buildRoleInfoJsonData();
		return roleInfoJsonData != null ? roleInfoJsonData.toString() : null;
	}

	/**
	 * Encrypts the UTF-8 bytes, then applies URL-safe Base64 without line breaks so the result can
	 * go into a URL; returns null on any failure.
	 */
	private String encode(String str) {
		String out = null;
		String key = getKey();

		try {
			byte[] destBuf = EncryptUtil.encrypt(str.getBytes(ENCODING), key);
			out = Base64.encodeToString(destBuf, Base64.NO_WRAP | Base64.URL_SAFE);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
		}

		return out;
	}

	private String decode(String str) {
		String out = null;
		try {
			String key = getKey();
			byte[] sourceBuf = Base64.decode(str, Base64.NO_WRAP | Base64.URL_SAFE);
			byte[] destBuf = EncryptUtil.decrypt(sourceBuf, key);

			out = new String(destBuf, ENCODING);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
		}

		return out;
	}

	private String getKey() {
		// Lowercase MD5 hex of gameId followed by cryptKey, so encode and decode share one key per
		// game id.
		return MD5Util.md5(QuestionnaireConfig.getGameId() + cryptKey).toLowerCase();
	}

	public void showQuestionnaireDialog(Activity activity, int widthRatio, int heightRadio) {
		// Only exactly 100 by 100 opens the full-screen activity; any other pair opens a dialog
		// sized to those percentages.
		if (widthRatio == 100 && heightRadio == 100) {
			showByActivity(activity);
		} else {
			this.showByDialog(activity, widthRatio, heightRadio);
		}
	}

	private synchronized void showByDialog(Activity activity, int widthPercent, int heightPercent) {
		if (activity == null) {
			return;
		}
		
		Dialog dlgQuest = null;

		try {
			if(questionnaireInfo == null){
				return;
			}
			
			if(questionnaireInfo.isQuestionnaireFinished()){
				return;
			}
			
			// Thrown into the catch below, which logs it; the check comes before the dialog
			// exists, so nothing is shown.
			if (widthPercent > 100 || heightPercent > 100) {
				throw new RuntimeException("widthPercent or heightPercent larger than 100.");
			}

			dlgQuest = new QuestionnaireDialog(activity);
			dlgQuest.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog is shown first, then resized with attributes copied from its own window.
			dlgQuest.show();
			WindowManager.LayoutParams wl = createLayoutParams(dlgQuest, activity, widthPercent, heightPercent);
			dlgQuest.getWindow().setAttributes(wl);

			if (handler != null) {
				handler.doQuestionnaireOpened();
			}
		} catch (Throwable e) {
			Log.e(QuestionnaireServiceImpl.class.getName(), "Exception when showQuestionnaireDialog()", e);
			if (dlgQuest != null) {
				dlgQuest.dismiss();
			}
		}
	}

	private WindowManager.LayoutParams createLayoutParams(Dialog dlgQuest, Context context, int widthPercent, int heightPercent) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Multiplying before dividing keeps precision; a 1080-pixel width at 80 percent gives 864,
		// and integer division truncates any fraction.
		int w = width * widthPercent / 100;
		int h = height * heightPercent / 100;

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dlgQuest.getWindow().getAttributes());
		layoutParams.width = w;
		layoutParams.height = h;
		return layoutParams;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}
}

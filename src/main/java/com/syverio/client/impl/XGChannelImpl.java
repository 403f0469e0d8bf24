/*
 * Connects the client's channel layer to the GTSDK platform. onCreate initializes the SDK and
 * reports the result through the inherited user callback, and login and logout turn SDK session
 * data into an auth string. pay first creates a server order through OrderService, then hands a
 * PaymentInfo to GTPaymentManager and maps each outcome to a PayResult code. Role events cache the
 * current RoleInfo and send analytics bundles, and showCustomerSupport reads that cached role. The
 * string-named helpers listed in isMethodSupported take a JSON params string, answer through an
 * XGGenericCallBack with 200 or 9999, and return a marker string at once, using the activity
 * stored by onCreate.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.utils.ParamsPraseUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;

public class XGChannelImpl extends XGChannel {
	
	/**
	 * Config key read through XGInfo, whose value is passed to OrderService.createOrder as the
	 * game id.
	 */
	public static final String KEY_GAMEID = "gameId";
	/**
	 * Config key: a value equal to "true" in any letter case turns on AppsFlyer debug logging in
	 * onCreate.
	 */
	public static final String appsflyerDebug = "enableAppflyDebug";
	/**
	 * Set only by onEnterGame and onRoleLevelup; showCustomerSupport dereferences it, so it stays
	 * null until one of those has run.
	 */
	private RoleInfo currentRoleInfo;
	/**
	 * Assigned only in onCreate; login, pay and share use their own activity parameter, while the
	 * analytics, social and support helpers read this field.
	 */
	private Activity activity;
	
	
	@Override
	public String getChannelId() {
		// Fixed channel id used both to look up the pay plan and to ask XGChannelUtil whether this
		// is the login channel.
		return "vngjw1msm";
	}

	@Override
	public void onCreate(Activity activity) {
		this.activity = activity;
		// Calling equalsIgnoreCase on the literal makes a missing config value read as false
		// instead of throwing.
		if ("true".equalsIgnoreCase(XGInfo.getValue(appsflyerDebug))) {
			XGLog.i("AppsFlyer set Debug mode");
			AppsFlyerLib.getInstance().setDebugLog(true);
		}
		// Init results reach mUserCallBack only when this channel is the configured login channel;
		// otherwise the outcome is only logged.
		GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
			public void onFail(int err, String msg) {
				XGLog.e("GTSDK begin fail code = " + err);
				if (XGChannelUtil.isLoginChannel(getChannelId())) {
					// Init failure is reported as code 1000, with the SDK's numeric error passed
					// as a string in the last argument.
					mUserCallBack.onInitFail(1000, msg, err + "");
				}
			}
            public void onComplete() {
                XGLog.e("GTSDK begin success");
                if (XGChannelUtil.isLoginChannel(getChannelId())) {
					mUserCallBack.onInitSuccess(200, 
							"Succes.", "");
				}
            }
        });
		XGLog.i("onCreate() finished");
	 }

	@Override
	public void login(Activity activity, String extData) {
		// On success the SDK userId, sessionId and displayName are combined with the login channel
		// and plan ids into the auth string handed to onLoginSuccess.
		GTLoginManager.autoLogin(activity, new LoginListener() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				String userId = userInfo.userId;
				String sess = userInfo.sessionId;
				String acctName = userInfo.displayName;
				String authInfo = AuthService.authInfo(XGChannelUtil.getLoginChannelId(),
							XGChannelUtil.getLoginPlanId(), sess, userId, acctName,"");
				mUserCallBack.onLoginSuccess(200,
						authInfo);
				
				// The analytics bundle reads GTSDK.currentUserInfo() rather than the callback's
				// userInfo; if that returns null an empty bundle is sent.
				Bundle bundle = new Bundle();
				if(GTSDK.currentUserInfo() != null){
					bundle	.putInt("type", GTSDK.currentUserInfo().type);
					bundle.putString("displayName", GTSDK.currentUserInfo().displayName);
				}
				GTAnalytics.sendEvent(activity).login(bundle);
			}
			@Override
			public void onFail(Error error) {
				// Login failures use code 1100 and put the SDK error message in the detail
				// argument.
				mUserCallBack.onLoginFail(1100, 
						"login failed.", "Error:" + error.getMessage());
			}
		});
		
	}

	@Override
	public void logout(Activity activity, String extData) {
		GTLoginManager.logout(activity);
		// Logout success is reported right after the SDK call returns, without waiting for any SDK
		// confirmation.
		mUserCallBack.onLogoutFinish(200, "logout success.");
	}

	@Override
	public void switchAccount(Activity activity, String extData) {
		// Only logs out and reports onLogoutFinish; no new login is started here.
		logout(activity,extData);
	}

	@Override
	public void pay(final Activity activity, final PayInfo payment, final PayCallBack payCallBack) {
		// The server order is created first, and the SDK payment begins only inside
		// onOrderCreated; payCallBack is also handed to OrderService.
		String planId = XGChannelUtil.getPayPlanIdByChannelId(getChannelId());
		OrderService.createOrder(getChannelId(), planId, 
				activity,  XGInfo.getValue(KEY_GAMEID), payment, 
				new OrderCallBack() {
					
					@Override
					public void onOrderCreated(final PayInfo payInfo, final CreateOrderResponse orderResp) {
						try {
							final PaymentInfo vngPayInfo = new PaymentInfo();
							// If no user is logged in, currentUserInfo() is null, this throws, and
							// the catch below reports a pay failure.
							vngPayInfo.setUserID(GTSDK.currentUserInfo().userId);
							vngPayInfo.setServerID(payInfo.getServerId());
							// Tags the SDK payment with the server trade number, e.g. trade number
							// T123 gives "ANDROID|T123".
							vngPayInfo.setAddInfo("ANDROID|"+orderResp.getTradeNo());
							// Amounts arrive in hundredths, so a payAmount of 1999 becomes 19.99.
							vngPayInfo.setAmount(payInfo.getPayAmount()/100.0);
							vngPayInfo.setAppTransID(payInfo.getGameTradeNo());
							// The item id comes from the server's prepayId and falls back to the
							// product id when that is null or empty; a null getData() throws into
							// the catch.
							String prepayId = orderResp.getData().getPrepayId();
							if (TextUtils.isEmpty(prepayId)) {
								prepayId = payInfo.getProductId();
								XGLog.w("The prepayId is null.Currently in use is " + prepayId);
							}
							vngPayInfo.setItemID(prepayId);
							vngPayInfo.setRoleID(payInfo.getRoleId());
							vngPayInfo.setItemDisplayName(payInfo.getProductName());
							
							GTPaymentManager.pay(activity, vngPayInfo, new PaymentListener() {
								
								// One PayResult per payment, created with code 2000 and both trade
								// numbers; each outcome overwrites code and message before calling
								// back.
								PayResult mPayResult = new PayResult(2000, null, payInfo.getGameTradeNo(), orderResp.getTradeNo(), "", "");
								@Override
								public void onSuccess() {
									//上报自定义事件
									double ikhvalue = payInfo.getPayAmount()/100.0;
									// The KH_up analytics event is sent before onPaySuccess, with
									// both amounts as decimal strings, e.g. total 5000 gives
									// "50.0".
									double ikhtotal = payInfo.getTotalAmount()/100.0;
									String sikhvalue = String.valueOf(ikhvalue);
									String sikhtotal = String.valueOf(ikhtotal);
									Bundle bundle = new Bundle();
									bundle.putString("ikhvalue", sikhvalue);
									bundle.putString("ikhtotal", sikhtotal);
									GTAnalytics.sendEvent(activity).customEvent("KH_up", bundle);
									XGLog.d("end to send KH_up Event. ikhvalue:"+sikhvalue+" ikhtotal:"+sikhtotal);
									
									mPayResult.setCode(200);
									mPayResult.setMsg("Succes.");
									payCallBack.onPaySuccess(payInfo, mPayResult);
									XGLog.d("end to PayCallback.");
								}
								
								@Override
								public void onProcessing() {
									// Code 2090 goes to onPayOthers because the result is not
									// final; unlike cancel, the server order is left open.
									mPayResult.setCode(2090);
									mPayResult.setMsg("Pay result unkown");
									payCallBack.onPayOthers(payInfo, mPayResult);
									XGLog.d("Processing in PayCallback. ");
								}
								
								@Override
								public void onFail(String errorMsg) {
									// Failure keeps code 2000 and passes the SDK's error text as
									// the channel message.
									mPayResult.setCode(2000);
									mPayResult.setMsg("Pay failed");
									mPayResult.setChannelMsg(errorMsg);
									payCallBack.onPayFail(payInfo, mPayResult);
									XGLog.d("fail in PayCallback. ");
								}
								
								@Override
								public void onCancel() {
									mPayResult.setCode(2100);
									mPayResult.setMsg("Pay canceled");
									// Cancel is the only outcome that cancels the server order,
									// and it does so before the caller is notified.
									OrderService.cancelOrder(getChannelId(), XGChannelUtil.getPayPlanIdByChannelId(getChannelId()), orderResp);									
									payCallBack.onPayCancel(payInfo, mPayResult);
									XGLog.d("cancel in PayCallback. ");
									
								}
							});
						} catch (Exception e) {
							// Built from the original payment argument with the three-argument
							// constructor, so no server trade number is included.
							PayResult payResult = new PayResult(2000, null, 
									payment.getGameTradeNo());
							payResult.setCode(2000);
							payResult.setMsg("Pay failed");
							payResult.setChannelMsg(e.getMessage());
							payCallBack.onPayFail(payment, payResult);
						}
						
					}
				}, payCallBack);
	}
	
	@Override
	public void onEnterGame(final RoleInfo roleInfo) {
		// Besides the superclass handling, caches the role for customer support and sends a
		// joinGroup event with server id and name.
		super.onEnterGame(roleInfo);
		this.currentRoleInfo = roleInfo;
		Bundle bundle = new Bundle();
		bundle.putString("serverId", roleInfo.getServerId());
		bundle.putString("serverName", roleInfo.getServerName());
		GTAnalytics.sendEvent(activity).joinGroup(bundle);
		/**
		 * 当角色等级为1时，联网检查是否有奖励
		 */
		if("1".equalsIgnoreCase(roleInfo.getRoleLevel())){
			// The level is compared as a string, so "01" or "2" skip the reward check.
			GTPaymentManager.checkItemReward(new CheckHasRewardListener() {
				@Override
				public void onSuccess(boolean isHasItemReward) {					
					XGLog.i("checkItemReward onSuccess , isHas = "+isHasItemReward);
					if(isHasItemReward){					
						// Verification uses the current SDK user id plus the role's server and
						// role ids; every verify outcome is only logged and never reported to the
						// game.
						RewardInfo rewardInfo = new RewardInfo();
						rewardInfo.setUserID(GTSDK.currentUserInfo().userId);
						rewardInfo.setServerID(roleInfo.getServerId());
						rewardInfo.setRoleID(roleInfo.getRoleId());
						GTPaymentManager.verifyRewared(rewardInfo , new VerifyRewardListener() {						
							@Override
							public void onFinishSuccess(String msg) {
								XGLog.i("verifyRewared onFinishSuccess , msg = "+msg);
							}						
							@Override
							public void onFinishFailToRetry(String errorMsg) {
								XGLog.i("verifyRewared onFinishFailToRetry , msg = "+errorMsg);							
							}						
							@Override
							public void onFinishFailNonRetry(String errorMsg) {
								XGLog.i("verifyRewared onFinishFailNonRetry , msg = "+errorMsg);								
							}
						});
					}
				}
				
				@Override
				public void onError(String errorMsg) {
					XGLog.i("checkItemReward onError , error msg = "+errorMsg);					
				}
			});	
		}
	}
	
	@Override
	public void onRoleLevelup(RoleInfo roleInfo) {
		// Refreshes the cached role without calling the superclass, then sends a levelUp event
		// with name, type and level.
		this.currentRoleInfo = roleInfo;
		Bundle bundle = new Bundle();
		bundle.putString("roleName", roleInfo.getRoleName());
		bundle.putString("roleType", roleInfo.getRoleType());
		bundle.putString("roleLevel", roleInfo.getRoleLevel());
		GTAnalytics.sendEvent(activity).levelUp(bundle);
	}

	@Override
	public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
		// One listener serves both share paths; a cancel is reported to the game as a share
		// failure.
		SocialListener<Object> callBack = new SocialListener<Object>() {

			@Override
			public void onSuccess(Object result) {
				shareCallBack.onShareSuccess("share success.");
			}

			@Override
			public void onFail(String message) {
				shareCallBack.onShareFail("share failed." + message);
			}

			@Override
			public void onCancel() {
				shareCallBack.onShareFail("share canceled.");
			}
		};
		
		// A picture path takes precedence; if the file cannot be decoded into a bitmap, the code
		// falls through to sharing the link instead.
		if (!TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
			//share to FB picture
			XGLog.i("share photo to facebook by picture path.");
			Bitmap bitmap = BitmapFactory.decodeFile(shareInfo.getSharePicturePath());
			if (bitmap != null) {
				GTFacebookSocial.sharePhoto(activity, bitmap, "", callBack);
				return true;
			}
		}
		
		//share to FB link
		GTFacebookSocial.customShareLink(activity, shareInfo.getShareLinkUrl(), callBack);
		// Returns true on both paths; the real outcome arrives later through shareCallBack.
		return true;
	}

	@Override 
	public void onActivityResult(Activity activity, int requestCode, 
			int resultCode, Intent data) { 
		// Only delegates to the superclass; no SDK activity-result handling is added here.
		super.onActivityResult(activity, requestCode, resultCode, data); 
    }
	
	/**
	 * 显示客服中心。
	 * @param params
	 * @param showCustomerSupportGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String showCustomerSupport(String params,
			final XGGenericCallBack showCustomerSupportGenericCallBack, final String customInfo) {
		// Requires currentRoleInfo; the guild field is filled with the role uid and the content
		// field with the device id.
		CustomerSupportInfo info = new CustomerSupportInfo();
		info.setRoleName(currentRoleInfo.getRoleName());
		info.setLevel(currentRoleInfo.getRoleLevel());
		info.setGuild(currentRoleInfo.getUid());
		info.setServerId(currentRoleInfo.getServerId());
		info.setContent(XGInfo.getXGDeviceId());
		GTSDK.showCustomerSuppport(activity, info, new CustomerSupportListener() {
			
			@Override
			public void onError(Error exception) {
				showCustomerSupportGenericCallBack.onXGGenericCallBack(9999, 
						customInfo, "showCustomerSupport error , error msg = " + exception.getMessage());
			}

			@Override
			public void onComplete() {
				showCustomerSupportGenericCallBack.onXGGenericCallBack(200, 
						customInfo, "showCustomerSupport success");
			}
			
		});
		// Returns at once; the outcome reaches the game later through the callback as 200 or 9999.
		return "showCustomerSupport";
	}

	/**
	 * 获取好友列表
	 * @param params
	 * @param getFriendsGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String getFriends(String params,
			final XGGenericCallBack getFriendsGenericCallBack, final String customInfo) {
		XGLog.i("start to getFriends.");
		// Defaults are offset 0 and count 20; a missing key keeps its default, and unparsable JSON
		// keeps both.
		int startIndex = 0;
		int resultCount = 20;
		try {
			JSONObject paramObj = new JSONObject(params);
			startIndex = paramObj.optInt("offset", 0);
			resultCount = paramObj.optInt("count", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GTFacebookSocial.getFriends(activity, startIndex, resultCount, new SocialListener<SocialUserInfo[]>() {

			@Override
			public void onFail(String message) {
				XGLog.i("Get Playing Friends On Error.");
				getFriendsGenericCallBack.onXGGenericCallBack(9999, 
						customInfo, "getPlayingFriends fail." + message);
			}

			@Override
			public void onSuccess(SocialUserInfo[] result) {
				XGLog.i("Start to parse friends Response.");
				// Converts the SDK user array through ParamsPraseUtils and passes the resulting
				// JSONArray as the payload.
				JSONArray friendsArray = ParamsPraseUtils.getFriends(result);
				XGLog.i("Get Playing Friends Success. Count Is " + friendsArray
						.length());
				getFriendsGenericCallBack.onXGGenericCallBack(200, 
						customInfo, friendsArray);
			}

			@Override
			public void onCancel() {
				XGLog.i("Get Playing Friends On Cancel.");
				getFriendsGenericCallBack.onXGGenericCallBack(9999, 
						customInfo, "getPlayingFriends Cancel.");
			}
		});
		return "success";
	}

	/**
	 * 花费虚拟币
	 * @param params
	 * @param spendVirtualCurrencyGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String spendVirtualCurrency(String params,
			final XGGenericCallBack spendVirtualCurrencyGenericCallBack, final String customInfo) {
		XGLog.i("Start To spendVirtualCurrency.");
		// Success is reported synchronously right after sending the event, without any SDK
		// confirmation.
		GTAnalytics.sendEvent(activity).spendVirtualCurrency(getBundleByJSONString(params));
		spendVirtualCurrencyGenericCallBack.onXGGenericCallBack(200, 
				customInfo, "spend virtual currency success");
		return "success";
	}

	/**
	 * 邀请好友
	 * @param params
	 * @param inviteFriendsGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String inviteFriends(String params,
			final XGGenericCallBack inviteFriendsGenericCallBack, final String customInfo) {
		XGLog.i("Start To inviteFriends.");
		// params is passed to the SDK unchanged and targets APP_NON_USERS friends; the returned
		// strings are copied in order into a JSONArray.
		GTFacebookSocial.inviteFriends(activity, params, SocialModule.SocialFriendType.APP_NON_USERS,
				new SocialListener<String[]>() {

			@Override
			public void onSuccess(String[] result) {
				JSONArray arr = new JSONArray();
				for (String str:result) {
					arr.put(str);
				}
				inviteFriendsGenericCallBack.onXGGenericCallBack(200, customInfo, arr);
			}
			
			@Override
			public void onFail(String message) {
				inviteFriendsGenericCallBack.onXGGenericCallBack(9999, 
						customInfo, "inviteFriends failed. Exception is " + message);
			}
			
			@Override
			public void onCancel() {
				inviteFriendsGenericCallBack.onXGGenericCallBack(9999, 
						customInfo, "inviteFriends canceled.");
			}
		});
		return "success";
	}

	/**
	 * 判断是否支持
	 */
	@Override
	public boolean isMethodSupported(String methodName) {
		// Method names are matched without regard to letter case.
		if ("getUserProfile".equalsIgnoreCase(methodName)
				|| "getFriends".equalsIgnoreCase(methodName)
				|| "inviteFriends".equalsIgnoreCase(methodName)
				|| "spendVirtualCurrency".equalsIgnoreCase(methodName)
				|| "earnVirtualCurrency".equalsIgnoreCase(methodName)
				|| "showCustomerSupport".equalsIgnoreCase(methodName)
				|| "customEvent".equalsIgnoreCase(methodName)
				|| "tutorialBegin".equalsIgnoreCase(methodName)
				|| "tutorialComplete".equalsIgnoreCase(methodName)) {
			// Each of the nine names matches a public method in this class with a (String,
			// XGGenericCallBack, String) signature, so this list and those methods must be kept in
			// step.
			return true;
		}
		return false;
	}

	/**
	 * 获取用户信息
	 * @param params
	 * @param genericCallBack
	 * @param customInfo
	 * @return
	 */
	public String getUserProfile(String params,
			final XGGenericCallBack genericCallBack, final String customInfo) {
		XGLog.i("start to getUserFBProfile.");
		// Both fail and cancel are reported as code 9999.
		GTFacebookSocial.getProfile(activity, new SocialListener<SocialUserInfo>() {

			@Override
			public void onSuccess(SocialUserInfo userInfo) {
				JSONObject userProfile = ParamsPraseUtils.getUserProfile(userInfo);
				genericCallBack.onXGGenericCallBack(200, customInfo, userProfile);
			}
			
			@Override
			public void onFail(String message) {
				XGLog.w("Get User Profile On Error.");
				genericCallBack.onXGGenericCallBack(9999, 
						customInfo, "getUserProfile failed." + message);
			}
			
			@Override
			public void onCancel() {
				XGLog.w("Get User Profile On Error.");
				genericCallBack.onXGGenericCallBack(9999, 
						customInfo, "getUserProfile failed.");
			}
		});
		return "success";
	}

	/**
	 * 获取Bundle
	 * @param params
	 * @return
	 */
	public Bundle getBundleByJSONString(String params){
		// Each top-level value is stored as its string form, e.g. {"amount":5,"item":"gold"} gives
		// "5" and "gold", and nested objects become their JSON text; unparsable input yields an
		// empty bundle.
		XGLog.i("getBundleByJSONString: "+params);
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(params);
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				XGLog.i("bundle put key: "+key+" value: "+jsonObject.get(key).toString());
				bundle.putString(key, jsonObject.get(key).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 获取虚拟币
	 * @param params
	 * @param earnVirtualCurrencyGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String earnVirtualCurrency(String params,
			XGGenericCallBack earnVirtualCurrencyGenericCallBack,
			String customInfo) {
		XGLog.i("Start To earnVirtualCurrency.");
		// Same pattern as spendVirtualCurrency: sends the analytics event, then reports 200 at
		// once.
		GTAnalytics.sendEvent(activity).earnVirtualCurrency(getBundleByJSONString(params));
		earnVirtualCurrencyGenericCallBack.onXGGenericCallBack(200, 
				customInfo, "earn virtual currency success");
		return "success";
	}
	
	public String customEvent(String params,
			XGGenericCallBack customEventGenericCallBack,
			String customInfo) {
		// This default is used only when parsing fails; after a successful parse, optString
		// returns "" for a missing eventType, e.g. {"eventType":"boss","hp":10} sends "boss" with
		// hp="10".
		String eventType = "customEvent";
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(params);
			eventType = jsonObject.optString("eventType");
			Iterator<String> it = jsonObject.keys();
			while(it.hasNext()){
				String key = it.next();
				// the event type itself is not an event parameter
				if ("eventType".equals(key)) {
					continue;
				}
				bundle.putString(key, jsonObject.get(key).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GTAnalytics.sendEvent(activity).customEvent(eventType,bundle);
		customEventGenericCallBack.onXGGenericCallBack(200, 
				customInfo, "UploadData success");
		return "success";
	}
	
	/**
	 * 开始新手教程关卡
	 * @param params
	 * @param tutorialBeginGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String tutorialBegin(String params,
			XGGenericCallBack tutorialBeginGenericCallBack,
			String customInfo) {
		XGLog.i("Start To earnVirtualCurrency.");
		// Forwards the params bundle as a tutorialBegin event and reports 200 synchronously.
		GTAnalytics.sendEvent(activity).tutorialBegin(getBundleByJSONString(params));
		tutorialBeginGenericCallBack.onXGGenericCallBack(200, 
				customInfo, "earn virtual currency success");
		return "success";
	}

	/**
	 * 完成新手教程关卡
	 * @param params
	 * @param tutorialCompleteGenericCallBack
	 * @param customInfo
	 * @return
	 */
	public String tutorialComplete(String params,
			XGGenericCallBack tutorialCompleteGenericCallBack,
			String customInfo) {
		XGLog.i("Start To earnVirtualCurrency.");
		// Forwards the params bundle as a tutorialComplete event and reports 200 synchronously.
		GTAnalytics.sendEvent(activity).tutorialComplete(getBundleByJSONString(params));
		tutorialCompleteGenericCallBack.onXGGenericCallBack(200, 
				customInfo, "earn virtual currency success");
		return "success";
	}
}

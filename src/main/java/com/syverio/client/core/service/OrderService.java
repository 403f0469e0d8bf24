/*
 * Creates, cancels and test-notifies payment orders against the recharge server. createOrder
 * throttles requests, builds a signed GET URL with getCreateOrderUrl, and hands the HTTP reply to
 * process on the UI thread. process parses the reply into a CreateOrderResponse, checks its
 * signature with getSign, and then calls either orderCallBack.onOrderCreated or
 * payCallBack.onPayFail. Each request URL puts the base from getRechargeUrl, the action and ids in
 * the path, and a signed query from SignUtils. The static isCreating flag and lastTime are shared
 * by all callers.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.core.utils.ToastUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.entity.CreateOrderResponseData;
import com.syverio.client.core.utils.SignUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderService {
	private static final String PARAM_XG_PAY_NOTIFY_URL = "xgPayNotifyUrl";
	
	private static final String CONFIG_KEY_AD_CHANNEL_ID = "XgAdChannelId"; 

	/**
	 * Set while a create-order request is in flight and cleared in its callback or on an
	 * exception, so only one request runs at a time.
	 */
	private static AtomicBoolean    isCreating = new AtomicBoolean(false);
	/**
	 * Time of the most recent createOrder call, accepted or not; the initial 0 makes the first
	 * call pass the interval check.
	 */
	private static long lastTime = 0L;

	/**
	 * Server codes for which a non-empty failure message is also shown to the player as a toast.
	 */
	private static List<String> antiadditionCodeList = Arrays.asList( "-12","-13","-14","-15","-16","-17","-18","-19","-20");
	
	/**
	 * Drops null and empty values, so optional fields vanish from the signed query instead of
	 * being sent blank.
	 */
	private static void addParam(List<NameValuePair> params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.add(new BasicNameValuePair(key, value));
		}
	}

	public static void cancelOrder(CreateOrderResponse orderResponse) {
		String channelId = XGInfo.getChannelId();
		cancelOrder(channelId, XGInfo.getXGPlanId(), orderResponse);
	}

	/**
	 * The outcome is only logged. A failure to build the URL, such as a response without data, is
	 * caught and logged too.
	 */
	public static void cancelOrder(String channelId, String xgPlanId, CreateOrderResponse orderResponse) {
		try {
			HttpUtils.executeHttpGet(getCancelOrderUrl(orderResponse, channelId, xgPlanId), true, new IHttpExecuteCallback() {
				@Override
				public void callback(int httpCode, String response) {
					if (httpCode != 200) {
						XGLog.e("cancel order failed, server response code is " + httpCode);
					} else {
						XGLog.i("cancel order finish, server response data is " + response);
					}
				}
			});
		} catch (Exception e) {
			XGLog.e("fail to cancel order", e);
		}
	}
	
	/**
	 * Overloads without channel and plan take both from XGInfo; those without xgCustomInfo pass
	 * null, which leaves that parameter out.
	 */
	public static void createOrder(Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack payCallBack) {
		String channelId = XGInfo.getChannelId();
		createOrder(channelId, XGInfo.getXGPlanId(), activity, channelAppId, payInfo, orderCallBack, payCallBack, null);
	}

	public static void createOrder(Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack payCallBack, String xgCustomInfo) {
		String channelId = XGInfo.getChannelId();
		createOrder(channelId, XGInfo.getXGPlanId(), activity, channelAppId, payInfo, orderCallBack, payCallBack, xgCustomInfo);
	}
	
	public static void createOrder(String channelId, String planId, Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack payCallBack) {
		createOrder(channelId, planId, activity, channelAppId, payInfo, orderCallBack, payCallBack, null);
	}

	/**
	 * Rejects the call with code 2070 when a request is still running or the previous call came
	 * within 10 seconds. lastTime is updated before the check, so rejected calls also restart the
	 * window. For example, calls at 0 s, 5 s and 12 s give gaps of 5 s and 7 s, so only the first
	 * is sent.
	 */
	public static void createOrder(String channelId, String planId, final Activity activity, String channelAppId, final PayInfo payInfo, final OrderCallBack orderCallBack, final PayCallBack payCallBack, String xgCustomInfo) {
		try {
			long now = System.currentTimeMillis();
			final long earlier = now - lastTime;
			lastTime = now;
			if (!isCreating.get() && earlier > 10 * 1000) {
				isCreating.set(true);
				HttpUtils.executeHttpGet(getCreateOrderUrl(activity, channelAppId, payInfo, xgCustomInfo, channelId, planId), true, new IHttpExecuteCallback() {
					@Override
					public void callback(final int httpCode, final String response) {
						// The flag is cleared before the reply is posted to the UI thread, so a
						// new order may start while process is still pending.
						isCreating.set(false);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								process(httpCode, response, activity, payInfo, payCallBack, orderCallBack);
							}
						});
					}
				});
			} else {
				PayResult payResult = new PayResult(2070, "Pay failed : order create too frequently", payInfo.getGameTradeNo(), "", String.valueOf(2070), "Pay failed : order create too frequently");
				payCallBack.onPayFail(payInfo, payResult);
			}
		} catch (Exception e) {
			// Any exception while building or sending the request is reported to payCallBack as
			// 2010, and frees the next order.
			isCreating.set(false);
			payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e.getMessage(), payInfo.getGameTradeNo()));
		}
	}

	private static String getCancelOrderUrl(CreateOrderResponse order, String channelId, String planId) throws Exception {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		addParam(params, "type", "cancel-order");
		addParam(params, "tradeNo", order.getData().getTradeNo());
		addParam(params, "xgAppId", XGInfo.getXGAppId());
		addParam(params, "planId", planId);
		addParam(params, "channelId", channelId);
		addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

		String txt = SignUtils.generateSignRequestContent(params);
		return MessageFormat.format("{0}/pay/cancel-order/{1}/{2}?{3}", getRechargeUrl(), channelId, XGInfo.getXGAppId(), txt);
	}
	

	/**
	 * Collects order, role, device and login fields, skipping empty ones, and signs them into the
	 * query string. String.valueOf turns the numeric fields into text that is never empty, so they
	 * are always sent. payAmount goes out under the key paidAmount.
	 */
	private static String getCreateOrderUrl(Activity activity, String channelAppId, PayInfo payInfo, String xgCustomInfo, String channelId, String planId) throws Exception {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		addParam(params, "type", "create-order");
		addParam(params, "channelAppId", channelAppId);
		addParam(params, "xgAppId", XGInfo.getXGAppId());
		addParam(params, "channelId", channelId);
		addParam(params, "uid", payInfo.getUid());
		addParam(params, "zoneId", payInfo.getZoneId());
		addParam(params, "serverId", payInfo.getServerId());
		addParam(params, "roleId", payInfo.getRoleId());
		addParam(params, "roleName", payInfo.getRoleName());
		addParam(params, "roleLevel", payInfo.getRoleLevel());
		addParam(params, "roleVipLevel", payInfo.getRoleVipLevel());
		addParam(params, "currencyName", payInfo.getCurrencyName());
		addParam(params, "productId", payInfo.getProductId());
		addParam(params, "productName", payInfo.getProductName());
		addParam(params, "productDesc", payInfo.getProductDesc());
		addParam(params, "productQuantity", String.valueOf(payInfo.getProductQuantity()));
		addParam(params, "productUnitPrice", String.valueOf(payInfo.getProductUnitPrice()));
		addParam(params, "totalAmount", String.valueOf(payInfo.getTotalAmount()));
		addParam(params, "paidAmount", String.valueOf(payInfo.getPayAmount()));
		addParam(params, "customInfo", payInfo.getCustomInfo());
		addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
		addParam(params, "planId", planId);
		addParam(params, "buildNumber", XGInfo.getXGBuildNumber());
		addParam(params, "deviceId", XGInfo.getXGDeviceId());
		addParam(params, "deviceBrand", Build.BRAND);
		addParam(params, "deviceModel", Build.MODEL);
		addParam(params, "gameTradeNo", payInfo.getGameTradeNo());
		addParam(params, "gameCallbackUrl",  payInfo.getGameCallbackUrl());
		addParam(params, "tokenId", XGInfo.getAuthToken());
		addParam(params, "packageName", XGInfo.getPackageName());
		String myChannelId = XGInfo.getChannelId();
		// Channel ids listed with ; or , mark a package serving several channels, and the full
		// list is then sent as packageChannels.
		if (isMultipleChannelsPackage(myChannelId)) {
			addParam(params, "packageChannels", myChannelId);
		}
		String xgAdChannelId = XGInfo.getValue(CONFIG_KEY_AD_CHANNEL_ID);
		// Falls back to the "syverio" shared preferences when the config has no ad channel id.
		if (xgAdChannelId == null || xgAdChannelId.length() == 0) {
			 xgAdChannelId = activity.getSharedPreferences("syverio", 0).getString(CONFIG_KEY_AD_CHANNEL_ID, null);
		}
		addParam(params, "adChannelId", xgAdChannelId);
		
		if (xgCustomInfo != null) {
			addParam(params, "xgCustomInfo", xgCustomInfo);
		}
		String txt = SignUtils.generateSignRequestContent(params);
		return MessageFormat.format("{0}/pay/create-order/{1}/{2}?{3}", getRechargeUrl(), channelId, XGInfo.getXGAppId(), txt);
	}

	/**
	 * 应用宝渠道使用单独的充值地址
	 */
	private static String getRechargeUrl() {
		String xgRechargeUrl = XGInfo.getXGRechargeUrl();
		if ("yingyongbao".equals(XGInfo.getChannelId()) && xgRechargeUrl.contains("p2.pay-host.example")) {
			if (xgRechargeUrl.regionMatches(true, 0, "https://", 0, 8))
				xgRechargeUrl = "https://p2qq.pay-host.example";
			else
				xgRechargeUrl = "http://p2qq.pay-host.example";
		}
		return xgRechargeUrl;
	}

	/**
	 * Signs every key of the response data except sign itself and those with empty values, so the
	 * result can be compared with the sign the server sent.
	 */
	private static String getSign(JSONObject json) throws Exception {
        List<NameValuePair> paramList = new LinkedList<NameValuePair>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = JSONUtils.getString(json, key);
            if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
                paramList.add(new BasicNameValuePair(key, value));
            }
        }
        return SignUtils.getSign(paramList);
    }

	/**
	 * Unlike the other two URLs, the path here holds only the app id. The trade number is read
	 * through getTradeNo, which yields null, and so no parameter, when the response has no data.
	 */
	private static String getTestChannelNotifyUrl(CreateOrderResponse order, String channelId, String xgPlanId) throws Exception {        
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        addParam(params, "type", "testchannel-notify");
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", xgPlanId);
        addParam(params, "channelId", channelId);
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        addParam(params, "tradeNo", order.getTradeNo());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        
        String txt = SignUtils.generateSignRequestContent(params);
        return MessageFormat.format("{0}/pay/testchannel-notify/{1}?{2}", getRechargeUrl(), XGInfo.getXGAppId(), txt);
    }
    
    public static String getXgPayNotifyUrl() {
        return XGInfo.getValue(PARAM_XG_PAY_NOTIFY_URL);
    }

	/**
	 * For example, a;b or a,b splits into two parts and counts as multiple, while a single id
	 * gives one part.
	 */
	private static boolean isMultipleChannelsPackage(String myChannelId) {
		return myChannelId.split("[;,]").length > 1;
	}

	/**
	 * Turns the HTTP reply into one callback: onOrderCreated only when the status is 200, the code
	 * is success and the signature matches. Every other outcome calls onPayFail with 2010.
	 */
	private static void process(int httpCode, String response, Activity activity, PayInfo payInfo, PayCallBack payCallBack, OrderCallBack orderCallBack) {
		if (httpCode != 200) {
			XGLog.e("sdkserver http code is not correct, http code is " + httpCode);
			payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, http code is " + httpCode, payInfo.getGameTradeNo()));
		} else {
			CreateOrderResponse orderResponse = null;
			JSONObject json;
			try {
				JSONObject data = new JSONObject(response);
				String code = JSONUtils.getString(data, "code");
				if (CreateOrderResponse.CODE_SUCCESS.equals(code)) {
					CreateOrderResponseData orderResponseData = new CreateOrderResponseData();
					// optJSONObject returns null when data is absent; the failure then surfaces in
					// the parsing below or in getSign, and either way ends as a 2010 pay failure.
					json = data.optJSONObject("data");

					orderResponseData.setChannelAppId(JSONUtils.getString(json, "channelAppId"));
					orderResponseData.setXgAppId(JSONUtils.getString(json, "xgAppId"));
					orderResponseData.setChannelId(JSONUtils.getString(json, "channelId"));
					orderResponseData.setPlanId(JSONUtils.getString(json, "planId"));
					orderResponseData.setUid(JSONUtils.getString(json, "uid"));
					orderResponseData.setTradeNo(JSONUtils.getString(json, "tradeNo"));
					orderResponseData.setChannelTradeNo(JSONUtils.getString(json, "channelTradeNo"));
					orderResponseData.setPrepayId(JSONUtils.getString(json, "prepayId"));
					orderResponseData.setNonceStr(JSONUtils.getString(json, "nonceStr"));
					orderResponseData.setCustomInfo(JSONUtils.getString(json, "customInfo"));
					orderResponseData.setGameTradeNo(JSONUtils.getString(json, "gameTradeNo"));
					orderResponseData.setTokenUrl(JSONUtils.getString(json, "tokenUrl"));
					orderResponseData.setSubmitTime(JSONUtils.getString(json, "submitTime"));
					orderResponseData.setSign(JSONUtils.getString(json, "sign"));
					orderResponse = new CreateOrderResponse();
					orderResponse.setCode(code);
					orderResponse.setMsg(JSONUtils.getString(data, "msg"));
					orderResponse.setData(orderResponseData);
				} else {
                    XGLog.e("sdkserver response code is not correct, response is " + response);
                    String msg = JSONUtils.getString(data, "msg");
                    XGLog.e("创建订单失败:" + msg); 
                    
                    // The failure message passed on is JSON text holding the server's code and
                    // msg, for example {"code":"-13","msg":"..."}, with msg as empty text when the
                    // server sent none.
                    JSONObject datares = new JSONObject();
                    datares.put("code", code);
                    if (antiadditionCodeList.contains(code)  && StringUtil.isEmpty(msg) == false) {
                        ToastUtil.showToast(activity, msg);
                    }
                    datares.put("msg", StringUtil.isEmpty(msg) ? "" : msg);
					payCallBack.onPayFail(payInfo, new PayResult(2010, datares.toString(), payInfo.getGameTradeNo()));
					return;
				}
			} catch (Exception e) {
				XGLog.e("parse sdkserver ret failed, data = " + response, e);
				payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e, payInfo.getGameTradeNo()));
				return;
			}
			
			// json is the data object kept from the parse above; it is only reached on the success
			// branch, since every other branch returns.
			try {
				String signGen = getSign(json);
				// A null sign in the response throws here and is reported as a generate-sign
				// error.
				if (orderResponse.getData().getSign().equals(signGen)) {
					orderCallBack.onOrderCreated(payInfo, orderResponse);
					return;
				} else {
					XGLog.e("create order failed, the sign of sdkserver response is not correct");
					payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, sign verify failed", payInfo.getGameTradeNo()));
				}
			} catch (Exception e) {
				XGLog.e("create order failed, generate sign failed", e);
				payCallBack.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, generate sign error", payInfo.getGameTradeNo()));
			}
		}
	}
	
	public static void testChannelNotify(CreateOrderResponse order) {
        String channelId = XGInfo.getChannelId();
        testChannelNotify(channelId, XGInfo.getXGPlanId(), order);
    }

	/**
	 * Like cancelOrder, this only logs the outcome; nothing is returned to the caller.
	 */
	public static void testChannelNotify(String channelId, String xgPlanId, CreateOrderResponse order) {
        try {
            HttpUtils.executeHttpGet(getTestChannelNotifyUrl(order, channelId, xgPlanId), true, new IHttpExecuteCallback() {
                @Override
                public void callback(int httpCode, String response) {
                    if (httpCode != 200) {
                        XGLog.e("notify pay result for test channel failed, server response code is " + httpCode);
                    } else {
                        XGLog.i("notify pay result for test channel finish, server response data is " + response);
                    }
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to notify pay result for test channel", e);
        }
	}
}

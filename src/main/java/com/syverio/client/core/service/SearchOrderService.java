/*
 * Polls the server for the payment status of orders saved in the local database and reports
 * finished ones to the registered generic callback. storeXgOrderPayInfo saves a trade number with
 * its pay info as a row. startSearchOrder runs a Handler loop: one minute after start, and every
 * five minutes after that, it reads every saved row, sends a signed GET for each trade number
 * through checkOrderStatus, and passes each reply to processOrderQueryResult. Paid rows are
 * reported and deleted, and unpaid rows are deleted once they are 30 minutes old.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.database.DataManager;
import com.syverio.client.core.entity.XgOrderPayInfo;
import com.syverio.client.core.utils.SignUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOrderService {
	
	/**
	 * The first poll runs one minute after startSearchOrder, and each later poll runs five minutes
	 * after the previous one started.
	 */
	private static final long FIRST_SEARCH_ORDER_TIMER = 1 * 60 * 1000;
	private static final long SEARCH_ORDER_TIMER = 5 * 60 * 1000;
	
	private static final int SEARCH_ORDER_FLAG = 1;
	private static final int SEARCH_ORDER_SUCCESS_FLAG = 2;
	
	/**
	 * Set once by startSearchOrder and never cleared here, so the poll loop starts at most once
	 * per process.
	 */
	private static boolean isStartSearchOrder = false;

	public static final int STATUS_NOTIFY_SUCCESS = 1;
	public static final int STATUS_BOOKED = 2;

	public static final String KEY_ORDER_STATUS = "status";
	public static final String KEY_ORDER_ID = "orderid";
	public static final String KEY_ORDER_DETAILS = "details";
	public static final String KEY_ORDER_TIME = "time";
	private static final long DURATION_TIME = 30 * 60 * 1000; // 本地数据库中存储支付信息的保存时长
	
	/**
	 * Collects the query parameters, including a timestamp from the moment of the call, and signs
	 * them with SignUtils. It then appends the signed query string to the recharge base URL, with
	 * the app id as the path segment.
	 */
	private static String getCheckOrderStatusUrl(String tradeNo) throws Exception {
		LinkedList<NameValuePair> params = new LinkedList<>();
		SignUtils.addParam(params, "type", "query-order-status");
		SignUtils.addParam(params, "xgAppId", XGInfo.getXGAppId());
		SignUtils.addParam(params, "planId", XGInfo.getXGPlanId());
		SignUtils.addParam(params, "channelId", XGInfo.getChannelId());
		SignUtils.addParam(params, "deviceId", XGInfo.getXGDeviceId());
		SignUtils.addParam(params, "tradeNo", tradeNo);
		String currentTs = SignUtils.SIMPLE_DATE_FORMAT.format(new Date());
		SignUtils.addParam(params, "ts", currentTs);
		String content = SignUtils.generateSignRequestContent(params);
		return MessageFormat.format("{0}/pay/query-order-status/{1}?{2}", //
				XGInfo.getXGRechargeUrl(), XGInfo.getXGAppId(), content);
	}

	/**
	 * Returns true only for HTTP 200 with a non-null "data" object whose status is 1 or 2. A
	 * missing status reads as 0 through optInt and gives false, as do other codes and malformed
	 * JSON.
	 */
	private static boolean processOrderQueryResult(int code, String message) {
		try {
			if (code == 200) {
				JSONObject json = new JSONObject(message);
				XGLog.i("processOrderQueryResult data = " + message);
					if (!json.isNull("data")) {
						JSONObject data = json.getJSONObject("data");
						int status = data.optInt("status");
						return (status == STATUS_BOOKED || status == STATUS_NOTIFY_SUCCESS);
					}
			} else {
				XGLog.i("processOrderQueryResult 接口异常或网络异常");
			}
		} catch (JSONException e) {
			XGLog.e("catch json exception", e);
		}
		return false;
	}

	
	
	/**
	 * The callback receives the raw HTTP code and body, which the poll loop passes to
	 * processOrderQueryResult.
	 */
	public static  void checkOrderStatus(final String tradeNo, IHttpExecuteCallback callback)
			throws Exception {

		String url = getCheckOrderStatusUrl(tradeNo);
		HttpUtils.executeHttpGet(url, true, callback);

	}
	
	/**
	 * The Handler uses the calling thread's Looper, so the thread that calls this (normally the UI
	 * thread) must have one.
	 */
	public static void startSearchOrder(final Activity activity) {
		if (isStartSearchOrder) {
			return;
		}

		isStartSearchOrder = true;

		//直接发一条延时1分钟的信息
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The next poll is queued before any early return, so polling continues while no
				// callback is registered.
				sendEmptyMessageDelayed(SEARCH_ORDER_FLAG, SEARCH_ORDER_TIMER);

				if(SYVERIO.getInstance().getXgGenericCallBack() == null){
					XGLog.i("XgGenericCallBack为空，不进行订单状态查询");
					return;
				}

				//step 1：从库中取出 所有订单详情
				List<XgOrderPayInfo> xgOrderPayInfos = DataManager.getInstance(activity).getXgOrderPayInfoList();
				// Each order is queried on its own, and replies may come back in any order.
				for (final XgOrderPayInfo payInfo : xgOrderPayInfos) {
					try {
						checkOrderStatus(payInfo.getXgTradeNo(), new IHttpExecuteCallback() {

							@Override
							public void callback(int code, String message) {
								// On success, the row is deleted right after the report is posted
								// to the UI thread, so the same order is not reported again on the
								// next poll.
								if(processOrderQueryResult(code, message)){
									XGLog.i("查询订单状态成功 ， start callback");

									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											SYVERIO.getInstance().getXgGenericCallBack().onXGGenericCallBack(2200, "searchOder", payInfo.getPayInfoString());
										}
									});
									XGLog.i("查询订单状态成功 ， 开始删除西瓜订单，西瓜订单号 = " + payInfo.getXgTradeNo());
									DataManager.getInstance(activity).deleteXgOrderPayInfo(payInfo);
								}else{
									// For example, an order created 31 minutes ago and still
									// unpaid is deleted, while one created 10 minutes ago is kept
									// for the next poll.
									if(System.currentTimeMillis() - payInfo.getCreateTime() >= DURATION_TIME){
										XGLog.i("创建时间大于30分钟 , 开始删除西瓜订单，西瓜订单号 = " + payInfo.getXgTradeNo());
										DataManager.getInstance(activity).deleteXgOrderPayInfo(payInfo);
									}else{
										XGLog.i("查询订单状态异常或订单未完成，不处理逻辑,西瓜订单号 = " + payInfo.getXgTradeNo());
									}
								}
							}
						});
					}catch (Throwable e){
						// Only the failure of this one order is logged, and the loop goes on to
						// the next order.
						XGLog.i("checkOrderStatus error , error msg = " + e.getMessage());
					}
				}

			}
		}.sendEmptyMessageDelayed(SEARCH_ORDER_FLAG, FIRST_SEARCH_ORDER_TIMER);
	}

	/*
	* 暂时不管失败情况
	 */
	public static void storeXgOrderPayInfo(Context context,String xgTradeNo, PayInfo info) {
		//step 1 ： 保存 西瓜订单号 和 info
		XgOrderPayInfo xgOrderPayInfo = new XgOrderPayInfo(info, xgTradeNo);
		// This row is what the poll loop in startSearchOrder later reads, reports and deletes.
		DataManager.getInstance(context).insertXgOrderPayInfo(xgOrderPayInfo);
		
	}

}

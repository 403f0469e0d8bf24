/*
 * Adds the shared app, channel and plan ids and a timestamp to the caller's parameter list,
 * changing that list in place. It then signs the full list and puts every pair, plus the signature
 * under "sign", into a JSON object and returns it as a string.
 */
package com.syverio.client.core.utils;

import android.content.Context;

import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpHelpUtils {
	/**
	 * Produces a 14-digit local-time timestamp, year through second, which is sent as "ts".
	 */
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	public static String sendPostBodyMessage(Context context, List<NameValuePair> params) {

        // A null context returns null before the parameter list is changed.
        if (context == null) {
            return null;
        }
        JSONObject jsonBody = null ;
        XGHelpUtils.addParam(params, "xgAppId", XGInfo.getXGAppId());
        XGHelpUtils.addParam(params, "channelId", XGInfo.getChannelId());
        XGHelpUtils.addParam(params, "planId", XGInfo.getXGPlanId());

        XGHelpUtils.addParam(params, "ts", SIMPLE_DATE_FORMAT.format(new Date()));
        try {
            // The signature is computed over the list after the shared fields are added, so it
            // covers them too.
            String sign = XGHelpUtils.getSign(params);
            jsonBody = new JSONObject() ;
            for (NameValuePair nameValuePair : params) {
                jsonBody.put(nameValuePair.getName(), nameValuePair.getValue()) ;
            }
            jsonBody.put("sign", sign) ;
        } catch (Exception e) {

            e.printStackTrace();
        }

		return jsonBody.toString();

	}

}

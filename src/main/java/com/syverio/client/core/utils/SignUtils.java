package com.syverio.client.core.utils;

import com.syverio.client.api.utils.StringUtil;
import com.syverio.client.api.utils.XGInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The one XG signing scheme: pairs sorted by name, "name=value" joined by "&", then
 * "&key=" + the XG app key, lowercase hex MD5 of that text in UTF-8.
 */
public class SignUtils {
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = HttpHelpUtils.SIMPLE_DATE_FORMAT;

    /**
     * Null or empty values are left out, so they are neither sent nor signed.
     */
    public static void addParam(List<NameValuePair> params, String key, String value) {
        if (!StringUtil.isEmpty(value)) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    private static List<NameValuePair> sortByName(List<NameValuePair> params) {
        // Sorted on a copy, so the caller's list keeps its order.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair left, NameValuePair right) {
                // compareTo orders by UTF-16 code unit, so "Z" comes before "a"; pairs with the
                // same name keep their order, since the sort is stable.
                return left.getName().compareTo(right.getName());
            }
        });
        return sorted;
    }

    public static String getSign(List<NameValuePair> params) {
        StringBuilder content = new StringBuilder();
        for (NameValuePair pair : sortByName(params)) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Values go in raw, not URL-encoded; e.g. a=1 and b=x give "a=1&b=x&key=" followed by
            // the app key.
            content.append(pair.getName()).append('=').append(pair.getValue());
        }
        // With no pairs the text starts with "&key="; a null app key is appended as "null".
        content.append("&key=").append(XGInfo.getXGAppKey());
        byte[] data = content.toString().getBytes(StandardCharsets.UTF_8);
        // Lowercased with Locale.US so the sign does not depend on the device locale.
        return MD5Util.byte2hex(MD5Util.md5(data, data.length)).toLowerCase(Locale.US);
    }

    /**
     * The query text: the sorted pairs with URL-encoded values, then "sign=" and the sign.
     */
    public static String generateSignRequestContent(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder content = new StringBuilder();
        for (NameValuePair pair : sortByName(params)) {
            // URLEncoder turns a space into "+", while the sign covers the raw value.
            content.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8")).append('&');
        }
        // Every pair ends in "&", so sign follows directly, e.g. "a=1&sign=...".
        return content.append("sign=").append(getSign(params)).toString();
    }
}

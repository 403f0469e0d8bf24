/*
 * Stand-in for the XG auth server (xgAuthUrl, 127.0.0.1:18081): the game config that
 * InitService fetches (with the privacy agreement time) and the login activation-code gate of
 * XGActivationCode. Every answer is computed from the signed request body and this server's own
 * state: its agreement time setting, its activation code setting and the uids it has activated.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class XgAuthServer {
    public static final int PORT = 18081;
    public static final String DEFAULT_ACTIVATION_CODE = "XG-ACTIVATE-2026";
    /** 2026-01-01T00:00:00Z: when the stand-in's privacy terms were last updated, by default. */
    public static final long DEFAULT_AGREEMENT_UPDATE_TIME = 1767225600000L;

    static final String OK = "0";
    static final String SIGN_ERROR = "1001";
    static final String BAD_REQUEST = "1002";
    static final String UNKNOWN_APP = "1003";
    static final String NEED_ACTIVATION = "4000";
    static final String BAD_ACTIVATION_CODE = "4001";

    private final Set<String> activatedUids = new HashSet<>();
    private String activationCode = DEFAULT_ACTIVATION_CODE;
    private long agreementUpdateTime = DEFAULT_AGREEMENT_UPDATE_TIME;

    XgAuthServer() {
    }

    void start() throws IOException {
        Support.listen(PORT, this::handle);
    }

    /** The code that activates a uid at /activation/code/exchange. */
    public synchronized void setActivationCode(String code) {
        activationCode = code;
    }

    public synchronized String getActivationCode() {
        return activationCode;
    }

    /** The agreementUpdateTime (ms since epoch) that /getGameConfig answers. */
    public synchronized void setAgreementUpdateTime(long millis) {
        agreementUpdateTime = millis;
    }

    public synchronized long getAgreementUpdateTime() {
        return agreementUpdateTime;
    }

    public synchronized boolean isActivated(String uid) {
        return activatedUids.contains(uid);
    }

    /** Forgets every activated uid and restores the default settings. */
    public synchronized void reset() {
        activatedUids.clear();
        activationCode = DEFAULT_ACTIVATION_CODE;
        agreementUpdateTime = DEFAULT_AGREEMENT_UPDATE_TIME;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/getGameConfig") && !path.equals("/activation/code/request")
                && !path.equals("/activation/code/exchange")) {
            Support.notFound(exchange);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            Support.send(exchange, 405, "text/plain; charset=utf-8", "POST only");
            return;
        }
        Map<String, String> body;
        try {
            body = fields(new JSONObject(Support.readBody(exchange)));
        } catch (JSONException e) {
            Support.sendJson(exchange, fail(BAD_REQUEST, "请求体不是JSON: " + e.getMessage()));
            return;
        }
        JSONObject answer = checkSign(body);
        if (answer == null) {
            switch (path) {
                case "/getGameConfig":
                    answer = gameConfig(body);
                    break;
                case "/activation/code/request":
                    answer = activationRequest(body);
                    break;
                default:
                    answer = activationExchange(body);
                    break;
            }
        }
        Support.sendJson(exchange, answer);
    }

    /** null when the body names the known XG app and carries its sign; else the failure answer. */
    private static JSONObject checkSign(Map<String, String> body) {
        if (!Support.XG_APP_ID.equals(body.get("xgAppId"))) {
            return fail(UNKNOWN_APP, "未知的应用: " + body.get("xgAppId"));
        }
        if (!Support.sameSign(Support.xgSign(body, Support.XG_APP_KEY), body.get("sign"))) {
            return fail(SIGN_ERROR, "签名错误");
        }
        return null;
    }

    private synchronized JSONObject gameConfig(Map<String, String> body) {
        String productId = body.get("productId");
        if (Support.isEmpty(productId)) {
            return fail(BAD_REQUEST, "缺少参数: productId");
        }
        JSONObject data = new JSONObject();
        put(data, "agreementUpdateTime", String.valueOf(agreementUpdateTime));
        put(data, "productId", productId);
        put(data, "xgAppId", body.get("xgAppId"));
        put(data, "channelId", body.get("channelId"));
        JSONObject answer = ok("ok");
        put(answer, "data", data);
        return answer;
    }

    private synchronized JSONObject activationRequest(Map<String, String> body) {
        String uid = body.get("uid");
        if (Support.isEmpty(uid)) {
            return fail(BAD_REQUEST, "缺少参数: uid");
        }
        if (activatedUids.contains(uid)) {
            return ok("已激活");
        }
        return fail(NEED_ACTIVATION, "该账号尚未激活，请输入激活码");
    }

    private synchronized JSONObject activationExchange(Map<String, String> body) {
        String uid = body.get("uid");
        if (Support.isEmpty(uid)) {
            return fail(BAD_REQUEST, "缺少参数: uid");
        }
        String code = body.get("activationCode");
        if (Support.isEmpty(code) || !code.trim().equals(activationCode)) {
            return fail(BAD_ACTIVATION_CODE, "激活码无效，请重新输入");
        }
        activatedUids.add(uid);
        return ok("激活成功");
    }

    /** The body's fields as strings; JSON nulls are left out. */
    private static Map<String, String> fields(JSONObject json) {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    static JSONObject ok(String msg) {
        JSONObject json = new JSONObject();
        put(json, "code", OK);
        put(json, "msg", msg);
        return json;
    }

    static JSONObject fail(String code, String msg) {
        JSONObject json = new JSONObject();
        put(json, "code", code);
        put(json, "msg", msg);
        return json;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

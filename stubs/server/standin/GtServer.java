/*
 * Stand-in for GT's servers (GTSDK's userURL, billingURL, promoURL and supportURL, all on
 * 127.0.0.1:18083): the Apple user server (createUser/apple, checkClientSession), the billing
 * server (createOrder, verifyPurchase), the promo server's pre-registration reward delivery and
 * the customer support page. Every answer is computed from the signed request and this server's
 * own state: users and sessions, used Apple codes, billing orders and delivered rewards. A verified
 * purchase pays the XG order named in its billing order's addInfo ("ANDROID|<XG trade no>") in
 * the XG recharge stand-in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GtServer {
    public static final int PORT = 18083;

    /** The game this server knows, and its keys (the same as gtsdk_config.json). */
    static final String GAME_ID = "demogame";
    static final String CLIENT_KEY = "demo-client-key";
    static final String SECRET = "demo-secret";
    static final String REWARD_SECRET = "demo-reward-secret";

    static final int OK = 1;
    static final int DUPLICATED = 2;
    static final int WRONG_DATA = -1;
    static final int BAD_SIG = -2;
    static final int UNKNOWN_CLIENT = -3;
    static final int CODE_USED = -5;
    static final int SESSION_EXPIRED = -108;
    static final int ALREADY_DELIVERED = -21;

    private static final String ADD_INFO_PREFIX = "ANDROID|";
    private static final Pattern REWARD = Pattern.compile("^/v1\\.0/([^/]+)/pre-registration-reward/deliveryPackage/?$");

    private static final class Order {
        final long orderNumber;
        final String productID;
        final String xgTradeNo;
        boolean verified;

        Order(long orderNumber, String productID, String xgTradeNo) {
            this.orderNumber = orderNumber;
            this.productID = productID;
            this.xgTradeNo = xgTradeNo;
        }
    }

    private final XgRechargeServer xgRecharge;
    /** userID → its current sessionID. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> usedAppleCodes = new HashSet<>();
    private final Map<Long, Order> orders = new HashMap<>();
    /** Purchases (receipt keys) already verified, and those whose reward was delivered. */
    private final Set<String> verifiedPurchases = new HashSet<>();
    private final Set<String> deliveredRewards = new HashSet<>();
    /** Not reset, so an id is never made twice in one run. */
    private long userSeq;
    private long orderSeq;

    GtServer(XgRechargeServer xgRecharge) {
        this.xgRecharge = xgRecharge;
    }

    void start() throws IOException {
        Support.listen(PORT, this::handle);
    }

    /** Forgets users, sessions, used codes, orders and deliveries. */
    public synchronized void reset() {
        sessions.clear();
        usedAppleCodes.clear();
        orders.clear();
        verifiedPurchases.clear();
        deliveredRewards.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/support") && "GET".equals(method)) {
            Support.sendHtml(exchange, 200, supportPage(Support.params(exchange)));
            return;
        }
        Matcher reward = REWARD.matcher(path);
        boolean known = reward.matches() || path.equals("/api/login/createUser/apple")
                || path.equals("/api/login/checkClientSession") || path.equals("/fe/api/billingiap/createOrder")
                || path.equals("/fe/api/billingiap/verifyPurchase");
        if (!known) {
            Support.notFound(exchange);
            return;
        }
        if (!"POST".equals(method)) {
            Support.send(exchange, 405, "text/plain; charset=utf-8", "POST only");
            return;
        }
        Map<String, String> p = Support.params(exchange);
        JSONObject answer;
        if (reward.matches()) {
            answer = deliverReward(reward.group(1), p);
        } else if (path.equals("/api/login/createUser/apple")) {
            answer = createAppleUser(p);
        } else if (path.equals("/api/login/checkClientSession")) {
            answer = checkClientSession(p);
        } else if (path.equals("/fe/api/billingiap/createOrder")) {
            answer = createOrder(p);
        } else {
            answer = verifyPurchase(p);
        }
        Support.sendJson(exchange, answer);
    }

    // ---- user server: returnCode + message ----

    private synchronized JSONObject createAppleUser(Map<String, String> p) {
        String missing = firstMissing(p, "gameID", "oauthCode", "clientID", "timestamp", "sig");
        if (missing != null) {
            return login(WRONG_DATA, "Missing parameter: " + missing, null);
        }
        if (!GAME_ID.equals(p.get("gameID"))) {
            return login(UNKNOWN_CLIENT, "Unknown game: " + p.get("gameID"), null);
        }
        String sig = Support.hmacSha256Hex(SECRET, p.get("gameID") + p.get("oauthCode") + p.get("timestamp"));
        if (!Support.sameSign(sig, p.get("sig"))) {
            return login(BAD_SIG, "Invalid signature", null);
        }
        if (!usedAppleCodes.add(p.get("oauthCode"))) {
            return login(CODE_USED, "This Apple authorization code was already used", null);
        }
        String userID = String.valueOf(880000000L + ++userSeq);
        String sessionID = Support.randomHex(16);
        sessions.put(userID, sessionID);
        JSONObject data = new JSONObject();
        XgAuthServer.put(data, "userID", userID);
        XgAuthServer.put(data, "sessionID", sessionID);
        XgAuthServer.put(data, "socialID", "apple." + Support.sha256Hex(p.get("clientID") + ":" + p.get("oauthCode")).substring(0, 20));
        return login(OK, "Success", data);
    }

    private synchronized JSONObject checkClientSession(Map<String, String> p) {
        String missing = firstMissing(p, "userID", "sessionID", "gameID", "timestamp", "sig");
        if (missing != null) {
            return login(WRONG_DATA, "Missing parameter: " + missing, null);
        }
        if (!GAME_ID.equals(p.get("gameID"))) {
            return login(UNKNOWN_CLIENT, "Unknown game: " + p.get("gameID"), null);
        }
        String sig = Support.hmacSha256Hex(SECRET, p.get("gameID") + p.get("userID") + p.get("sessionID") + p.get("timestamp"));
        if (!Support.sameSign(sig, p.get("sig"))) {
            return login(BAD_SIG, "Invalid signature", null);
        }
        if (!p.get("sessionID").equals(sessions.get(p.get("userID")))) {
            return login(SESSION_EXPIRED, "Session expired, please sign in again", null);
        }
        String sessionID = Support.randomHex(16);
        sessions.put(p.get("userID"), sessionID);
        JSONObject data = new JSONObject();
        XgAuthServer.put(data, "userID", p.get("userID"));
        XgAuthServer.put(data, "sessionID", sessionID);
        return login(OK, "Success", data);
    }

    private static JSONObject login(int returnCode, String message, JSONObject data) {
        JSONObject json = new JSONObject();
        XgAuthServer.put(json, "returnCode", returnCode);
        XgAuthServer.put(json, "message", message);
        if (data != null) {
            XgAuthServer.put(json, "data", data);
        }
        return json;
    }

    // ---- billing server: returnCode + returnMessage; sig = HMAC(secret, values in key order) ----

    private static JSONObject checkBilling(Map<String, String> p, String... required) {
        String missing = firstMissing(p, required);
        if (missing != null) {
            return billing(WRONG_DATA, "Wrong data: missing " + missing, null);
        }
        if (!CLIENT_KEY.equals(p.get("clientKey"))) {
            return billing(UNKNOWN_CLIENT, "Invalid clientKey", null);
        }
        String sig = Support.hmacSha256Hex(SECRET, Support.valuesInKeyOrder(p, "sig"));
        if (!Support.sameSign(sig, p.get("sig"))) {
            return billing(BAD_SIG, "Invalid signature", null);
        }
        return null;
    }

    private synchronized JSONObject createOrder(Map<String, String> p) {
        JSONObject refused = checkBilling(p, "clientKey", "userID", "productID", "ts", "sig");
        if (refused != null) {
            return refused;
        }
        String addInfo = p.get("addInfo");
        String xgTradeNo = addInfo != null && addInfo.startsWith(ADD_INFO_PREFIX) && addInfo.length() > ADD_INFO_PREFIX.length()
                ? addInfo.substring(ADD_INFO_PREFIX.length()) : null;
        long orderNumber = 500000000L + ++orderSeq;
        orders.put(orderNumber, new Order(orderNumber, p.get("productID"), xgTradeNo));
        JSONObject data = new JSONObject();
        XgAuthServer.put(data, "orderNumber", orderNumber);
        return billing(OK, "Success", data);
    }

    private synchronized JSONObject verifyPurchase(Map<String, String> p) {
        JSONObject refused = checkBilling(p, "clientKey", "orderNumber", "receipt", "productID", "ts", "sig");
        if (refused != null) {
            return refused;
        }
        Order order;
        try {
            order = orders.get(Long.parseLong(p.get("orderNumber")));
        } catch (NumberFormatException e) {
            order = null;
        }
        if (order == null) {
            return billing(WRONG_DATA, "Wrong data: order " + p.get("orderNumber") + " not found", null);
        }
        JSONObject receipt = parse(p.get("receipt"));
        if (receipt == null) {
            return billing(WRONG_DATA, "Wrong data: receipt is not JSON", null);
        }
        if (!order.productID.equals(receiptProduct(receipt)) || !order.productID.equals(p.get("productID"))) {
            return billing(WRONG_DATA, "Wrong data: the receipt is not for product " + order.productID, null);
        }
        String purchase = purchaseKey(receipt, p.get("receipt"));
        if (order.verified || verifiedPurchases.contains(purchase)) {
            return billing(DUPLICATED, "Duplicated", null);
        }
        order.verified = true;
        verifiedPurchases.add(purchase);
        if (order.xgTradeNo != null) {
            xgRecharge.markPaid(order.xgTradeNo);
        }
        JSONObject data = new JSONObject();
        XgAuthServer.put(data, "orderNumber", order.orderNumber);
        return billing(OK, "Success", data);
    }

    private static JSONObject billing(int returnCode, String returnMessage, JSONObject data) {
        JSONObject json = new JSONObject();
        XgAuthServer.put(json, "returnCode", returnCode);
        XgAuthServer.put(json, "returnMessage", returnMessage);
        if (data != null) {
            XgAuthServer.put(json, "data", data);
        }
        return json;
    }

    // ---- promo server: returnCode + returnMessageInLang; sig = SHA-256(reward secret + values) ----

    private synchronized JSONObject deliverReward(String pathAppId, Map<String, String> p) {
        String missing = firstMissing(p, "packageID", "userID", "appID", "transID", "ts", "sig");
        if (missing != null) {
            return reward(WRONG_DATA, "Wrong data: missing " + missing, "Dữ liệu không hợp lệ: thiếu " + missing);
        }
        if (!GAME_ID.toLowerCase().equals(p.get("appID")) || !pathAppId.equals(p.get("appID"))) {
            return reward(UNKNOWN_CLIENT, "Unknown app: " + p.get("appID"), "Không tìm thấy ứng dụng: " + p.get("appID"));
        }
        String sig = Support.sha256Hex(REWARD_SECRET + Support.valuesInKeyOrder(p, "sig", "embedData"));
        if (!Support.sameSign(sig, p.get("sig"))) {
            return reward(BAD_SIG, "Invalid signature", "Chữ ký không hợp lệ");
        }
        JSONObject embed = parse(p.get("embedData"));
        JSONObject receipt = embed == null ? null : parse(embed.optString("receipt", null));
        if (receipt == null) {
            return reward(WRONG_DATA, "Wrong data: no receipt", "Dữ liệu không hợp lệ: thiếu biên nhận");
        }
        if (!p.get("packageID").equals(receiptProduct(receipt))) {
            return reward(WRONG_DATA, "Wrong data: the receipt is not for package " + p.get("packageID"),
                    "Dữ liệu không hợp lệ: biên nhận không khớp gói " + p.get("packageID"));
        }
        if (!deliveredRewards.add(purchaseKey(receipt, embed.optString("receipt")))) {
            return reward(ALREADY_DELIVERED, "This reward was already delivered", "Phần quà này đã được nhận");
        }
        return reward(OK, "Reward " + p.get("packageID") + " delivered to role " + p.get("roleID"),
                "Đã gửi quà " + p.get("packageID") + " cho nhân vật " + p.get("roleID"));
    }

    private static JSONObject reward(int returnCode, String en, String vi) {
        JSONObject lang = new JSONObject();
        XgAuthServer.put(lang, "en", en);
        XgAuthServer.put(lang, "vi", vi);
        JSONObject json = new JSONObject();
        XgAuthServer.put(json, "returnCode", returnCode);
        XgAuthServer.put(json, "returnMessage", en);
        XgAuthServer.put(json, "returnMessageInLang", lang);
        return json;
    }

    // ---- support page ----

    private static String supportPage(Map<String, String> query) {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            rows.append("<li>").append(Support.escapeHtml(e.getKey())).append(": ")
                    .append(Support.escapeHtml(e.getValue())).append("</li>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Support</title></head><body>"
                + "<h1>Customer support</h1><p>Your request reached support with " + query.size()
                + " detail(s).</p><ul>" + rows + "</ul></body></html>";
    }

    // ---- helpers ----

    private static String firstMissing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (Support.isEmpty(p.get(name))) {
                return name;
            }
        }
        return null;
    }

    private static JSONObject parse(String json) {
        if (Support.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A Play receipt names its product as "productId", or first in "productIds". */
    private static String receiptProduct(JSONObject receipt) {
        String id = receipt.optString("productId", null);
        if (Support.isEmpty(id)) {
            JSONArray ids = receipt.optJSONArray("productIds");
            id = ids == null ? null : ids.optString(0, null);
        }
        return id;
    }

    /** One purchase: its purchaseToken, else its orderId, else the receipt text. */
    private static String purchaseKey(JSONObject receipt, String receiptText) {
        String token = receipt.optString("purchaseToken", null);
        if (Support.isEmpty(token)) {
            token = receipt.optString("orderId", null);
        }
        return Support.isEmpty(token) ? receiptText : token;
    }
}

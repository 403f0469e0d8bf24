/*
 * Stand-in for the XG recharge server (xgRechargeUrl, 127.0.0.1:18082): XG order creation
 * (OrderService.createOrder, with the signed answer OrderService checks), cancel, the test-channel
 * notify, and the order status query of SearchOrderService. Every answer is computed from the
 * signed query and this server's own orders; an order becomes paid (status 2) only when the GT
 * billing stand-in verifies a purchase whose GT order carries its trade number.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class XgRechargeServer {
    public static final int PORT = 18082;

    public static final int STATUS_CANCELLED = -1;
    public static final int STATUS_CREATED = 0;
    public static final int STATUS_NOTIFY_SUCCESS = 1;
    public static final int STATUS_PAID = 2;

    static final String ORDER_NOT_FOUND = "2001";
    static final String ORDER_STATE = "2002";

    private static final Pattern CREATE = Pattern.compile("^/pay/create-order/([^/]+)/([^/]+)$");
    private static final Pattern CANCEL = Pattern.compile("^/pay/cancel-order/([^/]+)/([^/]+)$");
    private static final Pattern QUERY = Pattern.compile("^/pay/query-order-status/([^/]+)$");
    private static final Pattern NOTIFY = Pattern.compile("^/pay/testchannel-notify/([^/]+)$");

    /** The fields of create-order's answer that are taken from the request as they are. */
    private static final String[] ECHOED = {"channelAppId", "xgAppId", "channelId", "planId", "uid",
            "customInfo", "gameTradeNo", "productId", "totalAmount", "paidAmount"};

    private static final class Order {
        final String tradeNo;
        final String xgAppId;
        int status = STATUS_CREATED;

        Order(String tradeNo, String xgAppId) {
            this.tradeNo = tradeNo;
            this.xgAppId = xgAppId;
        }
    }

    private final Map<String, Order> orders = new HashMap<>();
    /** Not reset, so a trade number is never made twice in one run. */
    private long tradeSeq;
    private boolean tamperNextSign;

    XgRechargeServer() {
    }

    void start() throws IOException {
        Support.listen(PORT, this::handle);
    }

    /** Makes the next create-order answer carry a sign that does not match its data. */
    public synchronized void tamperNextSign() {
        tamperNextSign = true;
    }

    /** The order's status (STATUS_*), or null for a trade number this server never made. */
    public synchronized Integer orderStatus(String tradeNo) {
        Order order = orders.get(tradeNo);
        return order == null ? null : order.status;
    }

    /** Forgets every order and the pending tamper. */
    public synchronized void reset() {
        orders.clear();
        tamperNextSign = false;
    }

    /** Called by the GT billing stand-in when it verifies a purchase for this trade number. */
    synchronized boolean markPaid(String tradeNo) {
        Order order = orders.get(tradeNo);
        if (order == null || order.status == STATUS_CANCELLED) {
            return false;
        }
        order.status = STATUS_PAID;
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            Support.send(exchange, 405, "text/plain; charset=utf-8", "GET only");
            return;
        }
        Map<String, String> query = Support.parseForm(exchange.getRequestURI().getRawQuery());
        Matcher m;
        JSONObject answer;
        if ((m = CREATE.matcher(path)).matches()) {
            answer = createOrder(m.group(1), m.group(2), query);
        } else if ((m = CANCEL.matcher(path)).matches()) {
            answer = cancelOrder(m.group(1), m.group(2), query);
        } else if ((m = QUERY.matcher(path)).matches()) {
            answer = queryStatus(m.group(1), query);
        } else if ((m = NOTIFY.matcher(path)).matches()) {
            answer = testChannelNotify(m.group(1), query);
        } else {
            Support.notFound(exchange);
            return;
        }
        Support.sendJson(exchange, answer);
    }

    /**
     * null when the query is for this endpoint (type), names the known app in the path and the
     * query alike, and carries its sign; else the failure answer.
     */
    private static JSONObject check(String type, String pathAppId, Map<String, String> q) {
        if (!Support.XG_APP_ID.equals(pathAppId) || !pathAppId.equals(q.get("xgAppId"))) {
            return XgAuthServer.fail(XgAuthServer.UNKNOWN_APP, "unknown xgAppId: " + q.get("xgAppId"));
        }
        if (!Support.sameSign(Support.xgSign(q, Support.XG_APP_KEY), q.get("sign"))) {
            return XgAuthServer.fail(XgAuthServer.SIGN_ERROR, "sign verify failed");
        }
        if (!type.equals(q.get("type"))) {
            return XgAuthServer.fail(XgAuthServer.BAD_REQUEST, "wrong type: " + q.get("type"));
        }
        return null;
    }

    private static JSONObject missing(Map<String, String> q, String... names) {
        for (String name : names) {
            if (Support.isEmpty(q.get(name))) {
                return XgAuthServer.fail(XgAuthServer.BAD_REQUEST, "missing parameter: " + name);
            }
        }
        return null;
    }

    private synchronized JSONObject createOrder(String channelId, String appId, Map<String, String> q) {
        JSONObject refused = check("create-order", appId, q);
        if (refused == null) {
            refused = missing(q, "channelId", "uid", "productId", "ts");
        }
        if (refused == null && !channelId.equals(q.get("channelId"))) {
            refused = XgAuthServer.fail(XgAuthServer.BAD_REQUEST, "channelId of path and query differ");
        }
        if (refused != null) {
            return refused;
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String tradeNo = "XG" + now + String.format(Locale.US, "%06d", ++tradeSeq);
        orders.put(tradeNo, new Order(tradeNo, appId));

        Map<String, String> data = new LinkedHashMap<>();
        for (String name : ECHOED) {
            if (!Support.isEmpty(q.get(name))) {
                data.put(name, q.get(name));
            }
        }
        data.put("tradeNo", tradeNo);
        data.put("prepayId", q.get("productId"));
        data.put("nonceStr", Support.randomHex(8));
        data.put("submitTime", now);
        String sign = Support.xgSign(data, Support.XG_APP_KEY);
        if (tamperNextSign) {
            tamperNextSign = false;
            sign = Support.md5Hex(sign);
        }
        data.put("sign", sign);

        JSONObject answer = XgAuthServer.ok("ok");
        XgAuthServer.put(answer, "data", new JSONObject(data));
        return answer;
    }

    private synchronized JSONObject cancelOrder(String channelId, String appId, Map<String, String> q) {
        Object found = orderOf("cancel-order", appId, q);
        if (!(found instanceof Order)) {
            return (JSONObject) found;
        }
        Order order = (Order) found;
        if (order.status == STATUS_PAID || order.status == STATUS_NOTIFY_SUCCESS) {
            return XgAuthServer.fail(ORDER_STATE, "order already paid, it cannot be cancelled");
        }
        order.status = STATUS_CANCELLED;
        return statusAnswer(order);
    }

    private synchronized JSONObject queryStatus(String appId, Map<String, String> q) {
        Object found = orderOf("query-order-status", appId, q);
        if (!(found instanceof Order)) {
            return (JSONObject) found;
        }
        Order order = (Order) found;
        return statusAnswer(order);
    }

    private synchronized JSONObject testChannelNotify(String appId, Map<String, String> q) {
        Object found = orderOf("testchannel-notify", appId, q);
        if (!(found instanceof Order)) {
            return (JSONObject) found;
        }
        Order order = (Order) found;
        if (order.status == STATUS_CANCELLED) {
            return XgAuthServer.fail(ORDER_STATE, "order was cancelled");
        }
        if (order.status == STATUS_CREATED) {
            order.status = STATUS_NOTIFY_SUCCESS;
        }
        return statusAnswer(order);
    }

    /**
     * The order the request names, or the refusal to answer with.
     */
    private Object orderOf(String type, String appId, Map<String, String> q) {
        JSONObject refused = check(type, appId, q);
        if (refused == null) {
            refused = missing(q, "tradeNo");
        }
        if (refused != null) {
            return refused;
        }
        Order order = find(appId, q.get("tradeNo"));
        return order != null ? order : XgAuthServer.fail(ORDER_NOT_FOUND, "order not found: " + q.get("tradeNo"));
    }

    private Order find(String appId, String tradeNo) {
        Order order = orders.get(tradeNo);
        return order != null && order.xgAppId.equals(appId) ? order : null;
    }

    private static JSONObject statusAnswer(Order order) {
        JSONObject data = new JSONObject();
        XgAuthServer.put(data, "tradeNo", order.tradeNo);
        XgAuthServer.put(data, "status", order.status);
        JSONObject answer = XgAuthServer.ok("ok");
        XgAuthServer.put(answer, "data", data);
        return answer;
    }
}

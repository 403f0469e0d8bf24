/*
 * Stand-in for the questionnaire server (QuestionnaireConfig's url, 127.0.0.1:18084):
 * fresh2.do, which decrypts the player's role (AES/ECB with the key md5(appId + crypt key)) and
 * answers, encrypted the same way, the first questionnaire of its own catalogue that fits the
 * role's level and that this role has not finished (finishedQnId), or an empty body; plus the
 * questionnaire, finish (callbackUrl) and auto-close pages the WebView opens.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionnaireServer {
    public static final int PORT = 18084;

    static final String BASE = "http://127.0.0.1:" + PORT + "/questionnaireservice";
    static final String CRYPT_KEY = "CRYPT_KEY_PLACEHOLDER";

    private static final Pattern PAGE = Pattern.compile("^/questionnaireservice/qn/([^/]+)\\.html$");

    /** The server's catalogue: who may take each questionnaire, and what finishing it gives. */
    private static final class Questionnaire {
        final String qnId;
        final String name;
        final int minLevel;
        final int maxLevel;
        final String giftInfo;

        Questionnaire(String qnId, String name, int minLevel, int maxLevel, String giftInfo) {
            this.qnId = qnId;
            this.name = name;
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
            this.giftInfo = giftInfo;
        }
    }

    private static final Questionnaire[] CATALOGUE = {
            new Questionnaire("qn-1001", "New player survey", 0, 9, "{\"itemId\":\"gem\",\"count\":50}"),
            new Questionnaire("qn-1002", "Veteran player survey", 10, Integer.MAX_VALUE, "{\"itemId\":\"gem\",\"count\":100}"),
    };

    /** role key (appId|channel|roleId or account) → the questionnaires it finished. */
    private final Map<String, Set<String>> finished = new HashMap<>();

    QuestionnaireServer() {
    }

    void start() throws IOException {
        Support.listen(PORT, this::handle);
    }

    /** Forgets which roles finished which questionnaires. */
    public synchronized void reset() {
        finished.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Matcher page = PAGE.matcher(path);
        if (path.equals("/questionnaireservice/fresh2.do") && "POST".equals(method)) {
            fresh(exchange);
        } else if (page.matches() && "GET".equals(method)) {
            Questionnaire qn = byId(page.group(1));
            if (qn == null) {
                Support.notFound(exchange);
            } else {
                Support.sendHtml(exchange, 200, questionnairePage(qn));
            }
        } else if (path.equals("/questionnaireservice/finish.html") && "GET".equals(method)) {
            Questionnaire qn = byId(Support.parseForm(exchange.getRequestURI().getRawQuery()).get("qnId"));
            Support.sendHtml(exchange, 200, html("Thank you",
                    "<p>Thank you for finishing " + (qn == null ? "the questionnaire" : Support.escapeHtml(qn.name))
                            + ".</p><p><a href=\"" + BASE + "/autoclose.html\">Close</a></p>"));
        } else if (path.equals("/questionnaireservice/autoclose.html") && "GET".equals(method)) {
            Support.sendHtml(exchange, 200, html("Closing", "<p>This page closes itself.</p>"));
        } else {
            Support.notFound(exchange);
        }
    }

    private void fresh(HttpExchange exchange) throws IOException {
        JSONObject request;
        JSONObject role;
        String key;
        try {
            request = new JSONObject(Support.readBody(exchange));
            String appId = request.getString("appId");
            if (!"1".equals(request.optString("cryptType"))) {
                Support.send(exchange, 400, "text/plain; charset=utf-8", "unsupported cryptType: " + request.optString("cryptType"));
                return;
            }
            key = Support.md5Hex(appId + CRYPT_KEY);
            byte[] plain = Support.aes(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(request.getString("userInfo")), key);
            role = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Support.send(exchange, 400, "text/plain; charset=utf-8", "cannot read userInfo: " + e);
            return;
        }
        Questionnaire qn = pick(request.optString("appId"), role);
        if (qn == null) {
            Support.send(exchange, 200, "text/plain; charset=utf-8", "");
            return;
        }
        JSONObject answer = new JSONObject();
        XgAuthServer.put(answer, "qnId", qn.qnId);
        XgAuthServer.put(answer, "name", qn.name);
        XgAuthServer.put(answer, "url", BASE + "/qn/" + qn.qnId + ".html");
        XgAuthServer.put(answer, "callbackUrl", BASE + "/finish.html");
        XgAuthServer.put(answer, "giftInfo", qn.giftInfo);
        try {
            byte[] sealed = Support.aes(Cipher.ENCRYPT_MODE, answer.toString().getBytes(StandardCharsets.UTF_8), key);
            Support.send(exchange, 200, "text/plain; charset=utf-8", Base64.getUrlEncoder().encodeToString(sealed));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Records finishedQnId for the role, then the first fitting questionnaire the role has not finished. */
    private synchronized Questionnaire pick(String appId, JSONObject role) {
        String who = role.optString("roleId", "");
        if (who.isEmpty()) {
            who = role.optString("account", "");
        }
        Set<String> done = finished.computeIfAbsent(appId + "|" + role.optString("channel", "") + "|" + who,
                k -> new HashSet<>());
        String finishedQnId = role.optString("finishedQnId", "");
        if (byId(finishedQnId) != null) {
            done.add(finishedQnId);
        }
        int level = role.optInt("roleLevel", 0);
        for (Questionnaire qn : CATALOGUE) {
            if (level >= qn.minLevel && level <= qn.maxLevel && !done.contains(qn.qnId)) {
                return qn;
            }
        }
        return null;
    }

    private static Questionnaire byId(String qnId) {
        for (Questionnaire qn : CATALOGUE) {
            if (qn.qnId.equals(qnId)) {
                return qn;
            }
        }
        return null;
    }

    private static String questionnairePage(Questionnaire qn) {
        return html(qn.name, "<h1>" + Support.escapeHtml(qn.name) + "</h1>"
                + "<form action=\"" + BASE + "/finish.html\" method=\"get\">"
                + "<input type=\"hidden\" name=\"qnId\" value=\"" + qn.qnId + "\">"
                + "<p>How do you like the game?</p>"
                + "<label><input type=\"radio\" name=\"q1\" value=\"5\" checked> Very much</label>"
                + "<label><input type=\"radio\" name=\"q1\" value=\"3\"> It is fine</label>"
                + "<label><input type=\"radio\" name=\"q1\" value=\"1\"> Not much</label>"
                + "<p><button type=\"submit\">Submit</button></p></form>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Support.escapeHtml(title)
                + "</title></head><body>" + body + "</body></html>";
    }
}

/*
 * Checks rules of the questionnaire client under Robolectric. It covers the encryption key and
 * cipher, when the questionnaire dialog dismisses itself, how ext is placed in the questionnaire
 * URL, how JSONUtil and the event handler shape JSON, and that QSFactory must be initialised
 * first. Several tests call QSFactory.init with the same game and channel before taking its
 * instance. Helpers from QuestionnaireJobsTest supply the key, the reference AES, the shared info
 * and openExt.
 */
package com.fenredor.questionnaire.client;

import static com.fenredor.questionnaire.client.QuestionnaireJobsTest.openExt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.questionnaire.client.impl.JSONUtil;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireDialog;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;
import com.fenredor.questionnaire.client.impl.QuestionnaireWebViewClient;
import com.syverio.client.core.utils.MD5Util;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Flow;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireRulesTest {

    @Test
    public void encryptedRoundTripAsServerSeesIt() throws Exception {
        // The key must equal the lowercase MD5 hex of the game id followed by the fixed suffix, so
        // key() and MD5Util agree.
        String key = QuestionnaireJobsTest.key("demogame");
        assertEquals(key, MD5Util.md5("demogame" + "CRYPT_KEY_PLACEHOLDER").toLowerCase());
        // Non-ASCII text checks that the UTF-8 bytes come back unchanged.
        byte[] plain = "{\"roleName\":\"勇者 Ærø\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = EncryptUtil.encrypt(plain, key);
        // EncryptUtil must give byte for byte the same output as the test's own AES helper for the
        // same key.
        assertArrayEquals(QuestionnaireJobsTest.aes(Cipher.ENCRYPT_MODE, plain, key), sealed);
        // The key passed to decrypt keeps only the first 16 characters and appends other text, yet
        // decryption must still return the plain bytes.
        assertArrayEquals(plain, EncryptUtil.decrypt(sealed, key.substring(0, 16) + "other"));
    }

    @Test
    public void finishAndAutoClosePages() {
        QuestionnaireInfo info = new QuestionnaireInfo();
        // The proxy returns the same info object for getQuestionnaireInfo and null for every other
        // method, so callback URLs set later on info are seen by the client.
        QuestionnaireService service = (QuestionnaireService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QuestionnaireService.class},
                (proxy, method, args) -> "getQuestionnaireInfo".equals(method.getName()) ? info : null);
        // An array holds the count so that the anonymous dialog subclass can change it.
        int[] closed = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionnaireWebViewClient client = new QuestionnaireWebViewClient(activity, null, service,
                new QuestionnaireDialog(activity) {
                    @Override
                    public void dismiss() {
                        closed[0]++;
                    }
                });
        QuestionnaireConfig.QUERSTIONNAIRE_AUTO_CLOSE_URL = "https://www.qn.example/done.html";
        info.setCallbackUrl("http://qn.example/thanks.html");
        // This page differs from the auto-close URL in scheme and host and matches no callback
        // URL, so the dialog must stay open.
        client.onPageStarted(null, "http://qn.example/done.html", null);
        assertEquals(0, closed[0]);

        info.setCallbackUrl("http://qn.example/done.html");
        // Once the callback URL names the same page, the variant with a query dismisses once, and
        // the unrelated page after it does not.
        client.onPageStarted(null, "https://www.qn.example/done.html?qnId=1", null);
        client.onPageStarted(null, "http://qn.example/other.html", null);
        assertEquals(1, closed[0]);
        // The match must still hold with a trailing slash on the path, which dismisses a second
        // time.
        client.onPageStarted(null, "http://www.qn.example/done.html/", null);
        assertEquals("trailing slash", 2, closed[0]);
    }

    @Test
    public void extInQuestionnaireUrl() throws Exception {
        QSFactory.init("demogame", "vngjw1msm");
        QuestionnaireServiceImpl service = (QuestionnaireServiceImpl) QSFactory.instance();
        QuestionnaireInfo info = new QuestionnaireInfo();
        QuestionnaireJobsTest.setInfo(info);
        // An ext value already in the URL must be replaced: openExt is given the text expected
        // ahead of the new ext and reads gameId from it.
        info.setUrl("http://qn.example/p.html?ext=stale");
        assertEquals("demogame", openExt(service.buildQuestionnaireUrl(), "http://qn.example/p.html?ext=").get("gameId"));
        // Other query parameters stay, and ext is appended after &.
        info.setUrl("http://qn.example/p.html?lang=en");
        assertEquals("demogame", openExt(service.buildQuestionnaireUrl(), "http://qn.example/p.html?lang=en&ext=").get("gameId"));
    }

    @Test
    public void jsonUtilSkipsNullsFlattensRoleAndDropsOddKey() {
        QRoleInfo role = new QRoleInfo();
        role.setRoleLevel("5");
        role.setRoleId("r1");
        role.setRoleName("");
        role.setExt("{\"k\":1}");
        JSONObject given = new JSONObject();
        // Arguments come as key-value pairs, and the trailing odd key has no value.
        JSONObject built = JSONUtil.buildJSONObject(given, "a", 1, "b", null, "role", role, "odd");
        // JSONObject does not override equals, so this checks that the given object itself is
        // returned.
        assertEquals(given, built);
        // The expected output leaves out the null b and the empty roleName, spreads the role's
        // fields into the top level with roleVipLevel defaulting to 0, and parses ext into a
        // nested object.
        assertEquals("{\"a\":1,\"roleLevel\":\"5\",\"roleVipLevel\":0,\"roleId\":\"r1\",\"ext\":{\"k\":1}}", built.toString());
    }

    @Test
    public void eventBodyRules() {
        QSFactory.init("demogame", "vngjw1msm");
        QuestionnaireJobsTest.Handler handler = new QuestionnaireJobsTest.Handler(QSFactory.instance());
        QuestionnaireInfo info = new QuestionnaireInfo();
        // The empty id is expected to be left out of the body, while the name appears as
        // questionnaireName.
        info.setId("");
        info.setName("N");
        QRoleInfo role = new QRoleInfo();
        role.setRoleLevel("2");
        role.setRoleName("");
        // The non-numeric ageInGame is dropped, while numeric strings such as roleLevel 2 and
        // accountAgeInGame 4 become JSON numbers; channel comes from the second argument of
        // QSFactory.init.
        role.setAgeInGame("x");
        role.setAccountAgeInGame("4");
        role.setRoleFigure("f");
        assertEquals("{\"questionnaireName\":\"N\",\"questionnaireSdkVersion\":\"1.2.2\",\"roleLevel\":2,\"roleVipLevel\":0,"
                + "\"channel\":\"vngjw1msm\",\"accountAgeInGame\":4,\"roleFigure\":\"f\"}", handler.buildEventBody(info, role).toString());
        // Without info, no questionnaire keys appear, only the role fields and channel.
        assertEquals("{\"roleLevel\":2,\"roleVipLevel\":0,\"channel\":\"vngjw1msm\",\"accountAgeInGame\":4,\"roleFigure\":\"f\"}",
                handler.buildEventBody(null, role).toString());
    }

    @Test
    public void instanceBeforeInitThrows() {
        // Clearing inited makes instance behave as though init was never called.
        Flow.setStatic(QSFactory.class, "inited", false);
        assertThrows(RuntimeException.class, QSFactory::instance);
    }
}

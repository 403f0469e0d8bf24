/*
 * Runs the questionnaire client on Robolectric against local servers started by Flow.servers().
 * setUp points the service at a fresh URL under BASE, clears its cached questionnaire, fills a
 * fixed role and installs a recording Handler. The tests fetch a questionnaire, show it in a
 * dialog or an activity, decrypt the page URL's ext to check the role, then simulate the close
 * button and the finish callback page. A final test checks the JSON event body built from a
 * questionnaire and a role.
 */
package com.fenredor.questionnaire.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenredor.questionnaire.client.impl.QuestionnaireActivity;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireDialog;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Flow;

/**
 * Robolectric supplies the Android framework classes, so dialogs, activities and WebViews run on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {
    /**
     * Every URL the client is pointed at sits under this loopback base.
     */
    static final String BASE = "http://127.0.0.1:18084/questionnaireservice";
    /**
     * Set as the auto-close URL in setUp, so a page load under it is what finish() uses to end a
     * questionnaire.
     */
    static final String CALLBACK = BASE + "/finish.html";

    /**
     * Records each callback in lists that are safe to use from several threads, because the
     * service calls back from its own threads while the test thread polls with Flow.until.
     */
    static class Handler extends BaseQuestionnaireHandler {
        final List<String> names = new CopyOnWriteArrayList<>();
        final List<String> gifts = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();

        Handler(QuestionnaireService service) {
            super(service);
        }

        @Override
        protected void onEvent(String eventId, String eventDesc) {
            events.add(eventId);
        }

        @Override
        protected void doFreshQuestionnaire(String name) {
            names.add(name);
        }

        @Override
        protected void doFinishQuestionnaire(String giftInfo) {
            gifts.add(giftInfo);
        }
    }

    /**
     * MD5 of the game id plus a fixed suffix, as 32 lowercase hex characters ("%02x" for each of
     * the 16 digest bytes).
     */
    static String key(String gameId) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((gameId + "CRYPT_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * AES in ECB mode with PKCS5 padding. Arrays.copyOf keeps the first 16 UTF-8 bytes of the key
     * string, so a 32-character hex key from key() is cut to its first 16 characters, and a
     * shorter one is padded with zero bytes.
     */
    static byte[] aes(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * The assertion's message is the whole URL, so a wrong prefix shows what was actually loaded.
     * The rest of the URL is URL-safe Base64 of the AES output, decrypted with the "demogame" key.
     */
    static JSONObject openExt(String url, String prefix) throws Exception {
        assertTrue(url, url.startsWith(prefix));
        byte[] sealed = Base64.getUrlDecoder().decode(url.substring(prefix.length()));
        return new JSONObject(new String(aes(Cipher.DECRYPT_MODE, sealed, key("demogame")), StandardCharsets.UTF_8));
    }

    /**
     * The service is one shared instance across tests, so its cached questionnaire is reset
     * through reflection; this depends on the private field keeping this name.
     */
    static void setInfo(QuestionnaireInfo info) throws Exception {
        Field field = QuestionnaireServiceImpl.class.getDeclaredField("questionnaireInfo");
        field.setAccessible(true);
        field.set(QuestionnaireServiceImpl.instance, info);
    }

    private QuestionnaireService service;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        Flow.servers();
        // QSFactory.init runs before QSFactory.instance() below, so the service is built with this
        // game id and channel.
        QSFactory.init("demogame", "vngjw1msm");
        QuestionnaireConfig.setUrl(BASE + "/fresh2.do");
        QuestionnaireConfig.QUERSTIONNAIRE_AUTO_CLOSE_URL = CALLBACK;
        service = QSFactory.instance();
        // Each test starts with no questionnaire fetched, whatever an earlier test left behind.
        setInfo(null);
        QRoleInfo role = ((QuestionnaireServiceImpl) service).getRole();
        role.setAccount("acc-7");
        role.setRoleId("role-7");
        role.setRoleLevel("3");
        role.setExt(null);
        handler = new Handler(service);
        // The handler is installed last, after the role is filled in.
        service.setHandler(handler);
    }

    private void fresh() {
        service.freshQuestionnaireAsync();
        // Waits for the first fresh callback only; later steps count on names holding exactly one
        // entry.
        Flow.until(() -> handler.names.size() == 1);
    }

    /**
     * Looks ids up by name at run time; an unknown name gives 0, and findViewById then returns
     * null.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * opened is the number of "questionnaire.open" events expected so far, so repeated shows can
     * be checked one by one.
     */
    private void assertShown(WebView webView, int opened) throws Exception {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        JSONObject role = openExt(shadowOf(webView).getLastLoadedUrl(), BASE + "/qn/qn-1001.html?ext=");
        assertEquals("demogame", role.getString("gameId"));
        assertEquals("vngjw1msm", role.getString("channel"));
        assertEquals("role-7", role.getString("roleId"));
        assertEquals(opened, Collections.frequency(handler.events, "questionnaire.open"));
    }

    private void finish(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = CALLBACK + "?qnId=qn-1001&q1=5";
        // Calls onPageStarted, then onPageFinished, the order of a real page load, so the client
        // sees the callback URL with its answer parameters.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        Flow.until(() -> handler.names.size() == 2);
        // Exactly one gift is expected, and the null second name means the handler is told that no
        // questionnaire remains.
        assertEquals(List.of("{\"itemId\":\"gem\",\"count\":50}"), handler.gifts);
        assertNull(handler.names.get(1));
    }

    @Test
    public void freshPostsRoleAndHandsNameToHandler() {
        fresh();
        assertEquals(List.of("New player survey"), handler.names);
        assertEquals(List.of("questionnaire.fresh"), handler.events);

        // The second fetch goes to a different URL, and the test expects it to end with a null
        // name and no cached questionnaire.
        QuestionnaireConfig.setUrl(BASE + "/missing.do");
        service.freshQuestionnaireAsync();
        Flow.until(() -> handler.names.size() == 2);
        assertNull(handler.names.get(1));
        assertNull(service.getQuestionnaireInfo());
    }

    @Test
    public void dialogShowsFinishesAndCloses() throws Exception {
        fresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At 80 by 80 the service is expected to show a QuestionnaireDialog; at 100 by 100 the
        // other test expects it to start QuestionnaireActivity instead.
        service.showQuestionnaireDialog(activity, 80, 80);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuestionnaireDialog && dialog.isShowing());
        assertShown(dialog.findViewById(id(activity, "questionnaireDialogWebView")), 1);
        dialog.findViewById(id(activity, "questionnaireDialogCloseButton")).performClick();
        assertFalse(dialog.isShowing());

        service.showQuestionnaireDialog(activity, 80, 80);
        dialog = ShadowDialog.getLatestDialog();
        finish(dialog.findViewById(id(activity, "questionnaireDialogWebView")));
        assertFalse(dialog.isShowing());

        service.showQuestionnaireDialog(activity, 80, 80);
        // Once the questionnaire has finished, showing it again creates no new dialog and adds no
        // open event, so the count stays at 2.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, Collections.frequency(handler.events, "questionnaire.open"));
    }

    @Test
    public void activityShowsFinishesAndCloses() throws Exception {
        fresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        service.showQuestionnaireDialog(activity, 100, 100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the test builds one from
        // the intent it captured.
        QuestionnaireActivity shown = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        assertShown(shown.findViewById(id(shown, "questionnaireActivityWebView")), 1);
        shown.findViewById(id(shown, "questionnaireActivityCloseButton")).performClick();
        assertTrue(shown.isFinishing());

        // A second activity from the same intent tests the finish path separately from the close
        // button.
        shown = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        finish(shown.findViewById(id(shown, "questionnaireActivityWebView")));
        assertTrue(shown.isFinishing());
    }

    /**
     * Needs no fetch; buildEventBody works only on the objects passed to it.
     */
    @Test
    public void eventBodyForHandlerSubclass() {
        QuestionnaireInfo info = new QuestionnaireInfo();
        info.setId("qn-1001");
        info.setName("New player survey");
        QRoleInfo role = new QRoleInfo();
        role.setAccount("acc-7");
        role.setRoleId("role-7");
        role.setRoleLevel("3");
        role.setRoleVipLevel(2);
        role.setZoneId("z1");
        role.setServerId("s1");
        role.setAgeInGame("30");
        role.setAccountAgeInGame("400");
        // Compares the whole string, so key order matters. The numeric strings "3", "30" and "400"
        // are expected as JSON numbers, with the channel from setUp and a fixed SDK version.
        assertEquals("{\"questionnaireId\":\"qn-1001\",\"questionnaireName\":\"New player survey\","
                + "\"questionnaireSdkVersion\":\"1.2.2\",\"roleLevel\":3,\"roleVipLevel\":2,\"accountId\":\"acc-7\","
                + "\"channel\":\"vngjw1msm\",\"roleId\":\"role-7\",\"zone\":\"z1\",\"server\":\"s1\",\"ageInGame\":30,"
                + "\"accountAgeInGame\":400}", handler.buildEventBody(info, role).toString());
    }
}

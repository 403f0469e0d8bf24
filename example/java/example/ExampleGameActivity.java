/*
 * Plays the game's side of the SDK and the questionnaire client. onCreate registers the generic
 * callback and runs init, and RunExample then calls the other methods one by one. Every callback
 * hands a line to say, which adds it to RunExample.heard, so the runner knows a step is done when
 * a line with that step's prefix appears. The same player, role and server ids are used in every
 * call.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.fenredor.questionnaire.client.BaseQuestionnaireHandler;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QSFactory;
import com.fenredor.questionnaire.client.QuestionnaireService;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;

/**
 * The game's part, and no more: it calls the SDKs the way a game would and prints every callback
 * it is given.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Given to QuestionnaireConfig.setUrl in startQuestionnaire, before QSFactory.instance() is
     * taken.
     */
    static final String QUESTIONNAIRE_URL = "http://127.0.0.1:18084/questionnaireservice/fresh2.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init so that callMethod, reached later from spendGems, can pass it to the
        // channel; spendGems' answer then prints as "generic callback: <code> spend-1 <result>".
        SYVERIO.getInstance().setXgGenericCallBack((code, customInfo, result) ->
                say("generic callback: " + code + " " + customInfo + " " + result));
        // onCreate runs on the UI thread, as SYVERIO.init requires.
        SYVERIO.getInstance().init(this, new UserCallBack() {
            public void onInitSuccess(int code, String msg, String channelCode) {
                say("init success: " + code + " " + msg);
            }

            public void onInitFail(int code, String msg, String channelCode) {
                say("init fail: " + code + " " + msg + " " + channelCode);
            }

            public void onLoginSuccess(int code, String authInfo) {
                say("login success: " + code + " " + authInfo);
            }

            public void onLoginFail(int code, String msg, String channelMsg) {
                say("login fail: " + code + " " + msg + " " + channelMsg);
            }

            public void onLogoutFinish(int code, String msg) {
                say("logout: " + code + " " + msg);
            }
        });
    }

    void login() {
        SYVERIO.getInstance().login(this, "");
    }

    void enterGame() {
        RoleInfo role = new RoleInfo();
        role.setUid("player-1");
        role.setRoleId("role-1");
        role.setRoleName("Hero");
        role.setRoleType("warrior");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setServerName("Server 1");
        SYVERIO.getInstance().onEnterGame(role);
    }

    void buyGems() {
        PayInfo payInfo = new PayInfo();
        payInfo.setUid("player-1");
        payInfo.setRoleId("role-1");
        payInfo.setRoleName("Hero");
        payInfo.setServerId("s1");
        payInfo.setProductId("demo.gems.100");
        payInfo.setProductName("100 Gems");
        payInfo.setProductQuantity(1);
        // PayInfo stores each amount separately, so the caller keeps them consistent: unit price
        // 99 × quantity 1 = total 99, and all of it is paid.
        payInfo.setProductUnitPrice(99);
        payInfo.setTotalAmount(99);
        payInfo.setPayAmount(99);
        // The millisecond clock gives each purchase its own order number unless two purchases
        // start in the same millisecond.
        payInfo.setGameTradeNo("game-order-" + System.currentTimeMillis());
        SYVERIO.getInstance().pay(this, payInfo, new PayCallBack() {
            public void onPaySuccess(PayInfo info, PayResult result) {
                say("pay success: " + result.getCode() + " " + result.getXgTradeNo());
            }

            public void onPayFail(PayInfo info, PayResult result) {
                say("pay fail: " + result.getCode() + " " + result.getMsg() + " (" + result.getChannelMsg() + ")");
            }

            public void onPayCancel(PayInfo info, PayResult result) {
                say("pay cancel: " + result.getCode() + " " + result.getMsg());
            }

            public void onPayOthers(PayInfo info, PayResult result) {
                say("pay others: " + result.getCode() + " " + result.getMsg());
            }
        });
    }

    void spendGems() {
        // The return value is dropped and the answer comes through the generic callback. If the
        // channel lacks this method, nothing is called and no "generic callback" line is ever
        // said.
        SYVERIO.getInstance().callMethod("spendVirtualCurrency", "{\"currency\":\"gems\",\"amount\":10}", "spend-1");
    }

    QuestionnaireService startQuestionnaire() {
        QSFactory.init("demogame", "vngjw1msm");
        QuestionnaireConfig.setUrl(QUESTIONNAIRE_URL);
        QRoleInfo.instance.setRoleId("role-1");
        QRoleInfo.instance.setRoleName("Hero");
        QRoleInfo.instance.setRoleLevel("1");
        QRoleInfo.instance.setServerId("s1");
        final QuestionnaireService service = QSFactory.instance();
        service.setHandler(new BaseQuestionnaireHandler(service) {
            protected void onEvent(String eventId, String eventDesc) {
                say("questionnaire event: " + eventId);
            }

            protected void doFreshQuestionnaire(String questionnaireName) {
                say("questionnaire: " + questionnaireName);
            }

            protected void doFinishQuestionnaire(String giftInfo) {
                say("questionnaire finished, gift: " + giftInfo);
            }
        });
        // Returns at once, and the handler's lines arrive later from the fetching thread, so
        // RunExample waits for "questionnaire: " before showing the dialog.
        service.freshQuestionnaireAsync();
        return service;
    }

    void showQuestionnaire(QuestionnaireService service) {
        // 80 × 80 is not 100 × 100, so a dialog covering that share of the screen opens instead of
        // QuestionnaireActivity.
        service.showQuestionnaireDialog(this, 80, 80);
    }

    /**
     * Synchronized because callbacks can come from threads other than the UI thread while the test
     * thread scans heard.
     */
    static synchronized void say(String line) {
        System.out.println("[game] " + line);
        RunExample.heard.add(line);
    }
}

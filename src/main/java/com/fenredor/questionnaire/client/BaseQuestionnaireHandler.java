/*
 * Turns the three questionnaire lifecycle callbacks into template steps. Each callback first
 * reports an event id through the overridable onEvent hook. The fresh and finish callbacks then
 * read the current QuestionnaireInfo from the shared service and pass its name or gift info to
 * abstract methods that a subclass supplies. The service given to the constructor is held for all
 * of these calls. It also supplies the SDK version to buildEventBody, which flattens questionnaire
 * and role details into one JSON object for event reporting.
 */
package com.fenredor.questionnaire.client;

import android.text.TextUtils;
import android.util.Log;

import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseQuestionnaireHandler implements QuestionnaireHandler {

    /**
     * Must be non-null, because every callback and buildEventBody dereference it without a check.
     */
    protected QuestionnaireService service = null;

    public BaseQuestionnaireHandler(QuestionnaireService service) {
        this.service = service;
    }

    @Override
    public void doQuestionnaireFreshed() {

        // The event is reported before the service is queried, so onEvent still fires when no
        // questionnaire info is loaded.
        this.onEvent("questionnaire.fresh", "fresh questionnaire info.");

        QuestionnaireInfo info = service.getQuestionnaireInfo();
        // Stays null when the service has no info yet, so doFreshQuestionnaire must accept a null
        // name.
        String questionnaireName = null;
        if (info != null) {
            questionnaireName = info.getName();
        }
        doFreshQuestionnaire(questionnaireName);
    }

    @Override
    public void doQuestionnaireFinished() {

        this.onEvent("questionnaire.finish", "finish a questionnaire.");
        String giftInfo = null;
        // When no questionnaire info is loaded, gift info stays null, but doFinishQuestionnaire is
        // still called with it.
        if (service.getQuestionnaireInfo() != null) {
            giftInfo = service.getQuestionnaireInfo().getGiftInfo();
        }
        this.doFinishQuestionnaire(giftInfo);
    }

    @Override
    public void doQuestionnaireOpened() {
        // Opening only reports the event and has no abstract step of its own.
        this.onEvent("questionnaire.open", "open a questionnaire.");
    }

    /**
     * Empty by default, so events are dropped unless a subclass overrides this hook. It runs
     * synchronously at the start of each callback.
     */
    protected void onEvent(String eventId, String eventDesc) {
    }

    protected abstract void doFreshQuestionnaire(String questionnaireName);

    protected abstract void doFinishQuestionnaire(String giftInfo);

    /**
     * Builds a new JSONObject and adds only non-empty strings, so absent values are left out
     * rather than stored as null. Questionnaire fields and role fields sit in separate try blocks,
     * so a JSONException in one group keeps what was already put and skips only the rest of that
     * group. A null argument skips its group, and with both arguments null the result is an empty
     * object.
     */
    protected JSONObject buildEventBody(QuestionnaireInfo questionnaireInfo,
                                        QRoleInfo roleInfo) {

        JSONObject body = new JSONObject();

        if (questionnaireInfo != null) {
            try {

                if (!TextUtils.isEmpty(questionnaireInfo.getId())) {
                    body.put("questionnaireId", questionnaireInfo.getId());
                }

                if (!TextUtils.isEmpty(questionnaireInfo.getName())) {
                    body.put("questionnaireName", questionnaireInfo.getName());
                }

                // The SDK version comes from the service, but it is added only when questionnaire
                // info is present.
                if (!TextUtils.isEmpty(this.service.getVersion())) {
                    body.put("questionnaireSdkVersion", this.service.getVersion());
                }

            } catch (JSONException e) {
                Log.w(QuestionnaireHandler.class.getName(), "buildEventBody() error", e);
            }
        }

        if (roleInfo != null) {
            try {
                // Integer.parseInt here is not guarded, so a failure aborts the remaining role
                // fields. Only ageInGame, accountAgeInGame and roleFigure below have their own
                // catch blocks.
                body.put("roleLevel", Integer.parseInt(roleInfo.getRoleLevel()));
                // Put as whatever the getter returns, with no emptiness check, unlike the string
                // fields around it.
                body.put("roleVipLevel", roleInfo.getRoleVipLevel());

                if (!TextUtils.isEmpty(roleInfo.getAccount())) {
                    body.put("accountId", roleInfo.getAccount());
                }

                // Channel is read from the static config set by QSFactory.init, not from the role.
                if (!TextUtils.isEmpty(QuestionnaireConfig.getChannel())) {
                    body.put("channel", QuestionnaireConfig.getChannel());
                }

                if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                    body.put("roleId", roleInfo.getRoleId());
                }

                if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
                    body.put("roleName", roleInfo.getRoleName());
                }
                if (!TextUtils.isEmpty(roleInfo.getRoleType())) {
                    body.put("roleType", roleInfo.getRoleType());
                }

                if (!TextUtils.isEmpty(roleInfo.getZoneId())) {
                    // Keys differ from the getter names: zone id is stored under zone, server id
                    // under server, and account under accountId.
                    body.put("zone", roleInfo.getZoneId());
                }
                if (!TextUtils.isEmpty(roleInfo.getZoneName())) {
                    body.put("zoneName", roleInfo.getZoneName());
                }

                if (!TextUtils.isEmpty(roleInfo.getServerId())) {
                    body.put("server", roleInfo.getServerId());
                }
                if (!TextUtils.isEmpty(roleInfo.getServerName())) {
                    body.put("serverName", roleInfo.getServerName());
                }
                if (!TextUtils.isEmpty(roleInfo.getGender())) {
                    body.put("gender", roleInfo.getGender());
                }
                if (!TextUtils.isEmpty(roleInfo.getPartyName())) {
                    body.put("partyName", roleInfo.getPartyName());
                }

                // Each of these three puts has its own catch-all. For example, an age of "abc"
                // fails to parse and is logged, and only ageInGame is left out while the following
                // fields are still added.
                try {
                    body.put("ageInGame",
                            Integer.parseInt(roleInfo.getAgeInGame()));
                } catch (Throwable t) {
                    Log.w(QuestionnaireHandler.class.getName(),
                            "warn when set AgeInGame." + "msg:" + t.getMessage());
                }
                try {
                    body.put("accountAgeInGame",
                            Integer.parseInt(roleInfo.getAccountAgeInGame()));
                } catch (Throwable t) {
                    Log.w(QuestionnaireHandler.class.getName(),
                            "warn when set AccountAgeInGame." + "msg:" + t.getMessage());
                }

                try {
                    if (!TextUtils.isEmpty(roleInfo.getRoleFigure())) {
                        body.put("roleFigure", roleInfo.getRoleFigure());
                    }
                } catch (Throwable t) {
                    Log.w(QuestionnaireHandler.class.getName(),
                            "warn when set RoleFigure." + "msg:" + t.getMessage());
                }

            } catch (JSONException e) {
                Log.w(QuestionnaireHandler.class.getName(),
                        "warn when buildEventBody. msg:"
                                + e.getMessage());

            }
        }

        return body;
    }

}

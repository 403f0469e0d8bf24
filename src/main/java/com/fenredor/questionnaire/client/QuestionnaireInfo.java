/*
 * Carries one questionnaire from a fresh, with its id, name, page URLs, gift text and a finished
 * flag, and turns them into JSON through JSONUtil.
 */
package com.fenredor.questionnaire.client;

import com.fenredor.questionnaire.client.impl.JSONUtil;

public class QuestionnaireInfo {

    private String id = null;
    private String name = null;
    private String url = null;
    private String callbackUrl = null;
    private String giftInfo = null;
    /**
     * Stays false until setQuestionnaireFinished(true) is called.
     */
    private boolean questionnaireFinished = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(String giftInfo) {
        this.giftInfo = giftInfo;
    }

    public boolean isQuestionnaireFinished() {
        return questionnaireFinished;
    }

    public void setQuestionnaireFinished(boolean questionnaireFinished) {
        this.questionnaireFinished = questionnaireFinished;
    }

    /**
     * The id field is written under the key "qnId", not "id"; the other keys match their field
     * names. The finished flag is passed as a boolean, and unset fields are passed as null values.
     */
    public String toJsonString() {
        return JSONUtil.buildJSONObject("qnId", id, "name", name, "url", url,
                "callbackUrl", callbackUrl, "giftInfo", giftInfo,
                "questionnaireFinished", questionnaireFinished).toString();
    }
}

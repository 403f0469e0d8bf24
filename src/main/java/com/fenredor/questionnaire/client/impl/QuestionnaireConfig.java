/*
 * Holds process-wide static settings for the questionnaire client. These are the game id and
 * channel written by QSFactory.init, an account value, and the server address, which defaults to
 * the service endpoint and can be replaced with setUrl.
 */
package com.fenredor.questionnaire.client.impl;

/**
 * QuestionnaireClient的配置.
 */
public class QuestionnaireConfig {

    /**
     * 问卷调查自动关闭的页面.
     */
    public static String QUERSTIONNAIRE_AUTO_CLOSE_URL = "http://qn.survey.example/questionnaireservice/autoclose.html";

    /**
     * 问卷服务器
     */
    private static String QUERSTIONNAIRE_SERVER_URL = "http://qn.survey.example/questionnaireservice/fresh2.do";

    /**
     * Static and shared by every caller in the process, so a setter call changes the value for all
     * later readers.
     */
    private static String gameId = null;
    private static String channel = null;
    private static String account = null;

    /**
     * 问卷服务器完整地址，默认为：http://qn.survey.example/questionnaireservice/fresh2.do.
     */
    private static String url = QUERSTIONNAIRE_SERVER_URL;

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String gameId) {
        QuestionnaireConfig.gameId = gameId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        QuestionnaireConfig.channel = channel;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        QuestionnaireConfig.account = account;
    }

    public static String getUrl() {
        return url;
    }

    /**
     * Replaces only the active address; the default constant keeps its value.
     */
    public static void setUrl(String url) {
        QuestionnaireConfig.url = url;
    }

}

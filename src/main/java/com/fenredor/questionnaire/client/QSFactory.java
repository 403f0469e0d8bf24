/*
 * Gates access to the single questionnaire service instance behind a one-time setup call. That
 * call stores the game id and channel in the static config.
 */
package com.fenredor.questionnaire.client;

import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;

/**
 * QSFactory工厂类，通过调用QSFactory.instance()返回QuestionnaireService.
 */
public class QSFactory {

    private static boolean inited = false;

    private QSFactory() {
    }

    /**
     * 初始化信息，可以返回QuestionnaireService.
     *
     * @param gameId      游戏编号
     * @param channelTag  渠道码
     */
    public static void init(String gameId, String channelTag) {
        QuestionnaireConfig.setGameId(gameId);
        QuestionnaireConfig.setChannel(channelTag);
        // Set only after both values are stored, and never cleared. Calling init again simply
        // overwrites the game id and channel.
        inited = true;
    }

    /**
     * 返回QuestionnaireService实例. 在调用此方法前，必须先调用QSFactory.init()方法.
     *
     * @return QuestionnaireService
     */
    public static QuestionnaireService instance() {
        if (!inited) {
            throw new RuntimeException(
                    "QSFactory.init(String gameId,String channel) must be called first.");
        }
        return QuestionnaireServiceImpl.instance;
    }
}

package com.fenredor.questionnaire.client;

/**
 * Callbacks of the questionnaire service: after a fresh, when the player finishes a
 * questionnaire and when one is opened.
 */
public interface QuestionnaireHandler {

    /**
     * Called after each fresh, whether or not the role has a questionnaire.
     */
    void doQuestionnaireFreshed();

    void doQuestionnaireFinished();

    void doQuestionnaireOpened();
}

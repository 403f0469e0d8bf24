package com.fenredor.questionnaire.client;

import android.app.Activity;

/**
 * The questionnaire service, obtained from QSFactory.instance().
 */
public interface QuestionnaireService {

    /**
     * The questionnaire of the last fresh, or null when the role has none.
     */
    QuestionnaireInfo getQuestionnaireInfo();

    /**
     * Reports the version of the questionnaire client.
     */
    String getVersion();

    /**
     * Fetches the questionnaire for QRoleInfo.instance on a new thread, then calls
     * QuestionnaireHandler.doQuestionnaireFreshed.
     */
    void freshQuestionnaireAsync();

    /**
     * Must be set before freshQuestionnaireAsync for the fresh's callback to reach it.
     */
    void setHandler(QuestionnaireHandler handler);

    /**
     * Shows the questionnaire: 100 x 100 starts QuestionnaireActivity, other ratios a dialog of
     * that share of the screen.
     */
    void showQuestionnaireDialog(Activity activity, int widthRatio, int heightRadio);
}

/*
 * Shows the questionnaire as an activity. On creation it fetches the service from the factory and
 * inflates a layout looked up by resource name. It then wires a close button that finishes the
 * activity and loads the questionnaire URL into a WebView prepared by WebViewUtil. A failure
 * during view setup is logged and the activity finishes instead of crashing.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenredor.questionnaire.client.QSFactory;
import com.fenredor.questionnaire.client.QuestionnaireService;
import com.syverio.client.core.utils.RUtil;

public class QuestionnaireActivity extends Activity {
    private static final String TAG = QuestionnaireActivity.class.getName();
    private QuestionnaireService questionnaireService = null;
    private WebView webView;
    private Activity mActivity = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if QSFactory.init has not run. This happens outside initView's catch block, so it
        // does not become a quiet finish.
        this.questionnaireService = QSFactory.instance();
        this.mActivity = this;
        this.initView();
    }

    private void initView() {
        try {
            Log.i(TAG, "showQuestionnaire() start");
            this.setContentView(RUtil.getLayout(this, "activity_ssquestionnaire"));
            Log.d(TAG, "The ssquestionnaire is-->"
                    + RUtil.getLayout(this, "activity_ssquestionnaire"));
            final int imgBtnNo = RUtil.getId(this,
                    "questionnaireActivityCloseButton");
            Log.d(TAG, "The imgBtnNo is-->" + imgBtnNo);
            ImageButton btnClose = (ImageButton) this.findViewById(imgBtnNo);
            Log.d(TAG, "The imgBtn_dialog is-->" + btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Compares against the looked-up id captured above, so only clicks from the
                    // close button finish the activity.
                    if (v.getId() == imgBtnNo) {
                        QuestionnaireActivity.this.mActivity.finish();
                    }
                }
            });
            final int webViewId = RUtil.getId(this, "questionnaireActivityWebView");
            Log.d(TAG, "The webViewId is-->" + webViewId);
            this.webView = (WebView) this.findViewById(webViewId);
            Log.d(TAG, "The webView is-->" + this.webView);
            // The cast assumes the factory returns a QuestionnaireServiceImpl. The URL is built
            // once and used both to set up the WebView and to load it.
            String url = ((QuestionnaireServiceImpl) this.questionnaireService)
                    .buildQuestionnaireUrl();
            WebViewUtil.initWebView(this.getApplicationContext(), this.webView, url,
                    this.questionnaireService, this);
            this.webView.loadUrl(url);
            Log.i(TAG, "showQuestionnaire() end:" + url);
        } catch (Throwable e) {
            Log.w(TAG, "Exception when showQuestionnaire()", e);
            this.finish();
        }
    }

    /**
     * Stops and destroys the WebView before calling the superclass. webView is still null if setup
     * failed before the view was found.
     */
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroy();
        }

        super.onDestroy();
    }
}

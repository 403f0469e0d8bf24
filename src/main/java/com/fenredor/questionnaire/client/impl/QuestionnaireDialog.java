/*
 * Shows the questionnaire in a dialog, with the same setup as the activity version. The factory
 * supplies the service, and the layout and close button are looked up by resource name.
 * WebViewUtil prepares the WebView before the questionnaire URL loads. Every dismissal, whether
 * from the close button, a setup failure or elsewhere, runs the dismiss listener, which stops and
 * destroys the WebView.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenredor.questionnaire.client.QSFactory;
import com.fenredor.questionnaire.client.QuestionnaireService;
import com.syverio.client.core.utils.RUtil;

public class QuestionnaireDialog extends Dialog {

    private static final String TAG = QuestionnaireDialog.class.getName();

    private Context context = null;
    private QuestionnaireService questionnaireService = null;
    private WebView webView;
    private Dialog mDialog = null;

    /**
     * The listener is registered in the constructor, so cleanup also runs when initView's catch
     * block dismisses the dialog.
     */
    public QuestionnaireDialog(Context context) {
        super(context);
        this.context = context;
        this
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        QuestionnaireDialog.this.onDestroy();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires QSFactory.init to have run; otherwise this throws outside initView's try block.
        questionnaireService = QSFactory.instance();
        mDialog = this;
        initView();
    }

    private void initView() {

        try {
            Log.i(TAG, "showQuestionnaire() start");

            // Resources are resolved through the context passed to the constructor.
            setContentView(RUtil.getLayout(context, "dialog_ssquestionnaire"));
            Log.d(TAG, "The ssquestionnaire is-->"
                    + RUtil.getLayout(context, "dialog_ssquestionnaire"));
            final int imgBtnNo = RUtil.getId(context, "questionnaireDialogCloseButton");
            Log.d(TAG, "The imgBtnNo is-->" + imgBtnNo);

            ImageButton btnClose = (ImageButton) findViewById(imgBtnNo);
            Log.d(TAG, "The imgBtn_dialog is-->" + btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getId() == imgBtnNo) {
                        mDialog.dismiss();
                    }
                }
            });
            final int webViewId = RUtil.getId(context, "questionnaireDialogWebView");
            Log.d(TAG, "The webViewId is-->" + webViewId);
            webView = (WebView) findViewById(webViewId);
            Log.d(TAG, "The webView is-->" + webView);
            String url = ((QuestionnaireServiceImpl) questionnaireService)
                    .buildQuestionnaireUrl();
            // Passes the dialog itself and the constructor's context, where the activity version
            // passes the activity and its application context.
            WebViewUtil.initWebView(context, webView, url, questionnaireService,
                    QuestionnaireDialog.this);
            webView.loadUrl(url);
            Log.i(TAG, "showQuestionnaire() end:" + url);
        } catch (Throwable t) {
            Log.w(TAG, "Exception when showQuestionnaire()", t);
            dismiss();
        }
    }

    /**
     * Not a Dialog lifecycle override: it is called only from the dismiss listener and does
     * nothing when the WebView was never found.
     */
    protected void onDestroy() {
        if (webView == null)
            return;
        webView.stopLoading();
        webView.destroy();
    }

}

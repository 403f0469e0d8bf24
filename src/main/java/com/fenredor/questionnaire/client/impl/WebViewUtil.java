package com.fenredor.questionnaire.client.impl;

import android.content.Context;
import android.webkit.WebView;

import com.fenredor.questionnaire.client.QuestionnaireService;

public class WebViewUtil {

    /**
     * Turns JavaScript on and sets a QuestionnaireWebViewClient that watches for the finish and
     * auto-close pages of the questionnaire shown in container (a QuestionnaireDialog or
     * QuestionnaireActivity).
     */
    public static void initWebView(Context context, WebView webView, String url,
                                   QuestionnaireService service, Object container) {
        // Both settings must be in place before the page loads; url itself is not loaded here,
        // only handed to the client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new QuestionnaireWebViewClient(context, url, service, container));
    }
}

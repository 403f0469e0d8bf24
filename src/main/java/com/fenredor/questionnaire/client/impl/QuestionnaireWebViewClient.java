package com.fenredor.questionnaire.client.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

public class QuestionnaireWebViewClient extends WebViewClient {
	private QuestionnaireService questionnaireService = null;
	private Context context = null;
	/**
	 * Set once completion has been dispatched and never cleared, so one client reports completion
	 * at most once.
	 */
	private boolean doFinished = false; 
	/**
	 * Only a QuestionnaireDialog or QuestionnaireActivity is closed; anything else is ignored.
	 */
	private Object continer = null;
	
	public QuestionnaireWebViewClient(Context context, String url, QuestionnaireService questionnaireService, Object continer) {
		this.context = context;
		this.questionnaireService = questionnaireService;
		this.continer = continer;
	}

	public void onLoadResource(WebView view, String url) {
		Log.i(QuestionnaireDialog.class.getName(), "onLoadResource:" + url);
		
		// The same URL can arrive through several callbacks; doFinished keeps the report to one,
		// while closing may run again.
		chekAndDoFinishQn(url);
		super.onLoadResource(view, url);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i(QuestionnaireDialog.class.getName(), "onPageStarted:" + url);
		chekAndDoFinishQn(url);
		super.onPageStarted(view, url, favicon);
	}

	private void chekAndDoFinishQn(String url) {
		boolean isQuestionnaireFinishPage = isQuestionnaireFinishPage(url) ;
		if(isQuestionnaireFinishPage){
			doQuestionnaireFinishAsync();
			
			// Auto-close is checked only on a finish page, so the auto-close URL alone never
			// closes the container.
			if(isQuestionnaireAutoClosePage(url)){
				closeQn();
			}
		}
	}

	private void closeQn() {
		if(continer == null){
			return;
		}
		
		if(continer instanceof QuestionnaireDialog){
			((QuestionnaireDialog)continer).dismiss();
		}else if(continer instanceof QuestionnaireActivity){
			((QuestionnaireActivity)continer).finish();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.i(QuestionnaireDialog.class.getName(), "onPageFinished:" + url);
		chekAndDoFinishQn(url);
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		try {
			Log.w(QuestionnaireWebViewClient.class.getName(), "Error when onReceivedSslError():" + error.toString());
			// If the prompt cannot be built or shown, the catch cancels the load so the SSL
			// handler is not left waiting.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("error : ssl cert invalid.");
			builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.proceed();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Throwable ex) {
			Log.e(QuestionnaireWebViewClient.class.getName(), "Throwable when onReceivedSslError():" + ex.getMessage());
			handler.cancel();
		}
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when onReceivedError():" + errorCode + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	private synchronized void doQuestionnaireFinishAsync() {
		// Together with synchronized and the finally block, this lets only the first call start a
		// thread; a failed start still sets the flag, so there is no retry.
		if(this.doFinished){
			return;
		}
		
		try {
			Thread finishThread = new Thread(new Runnable() {
				public void run() {
					doQuestionnaireFinish();
				}
			}, "QUESTIONNAIRE_FINISHED_THREAD");
			finishThread.start();
		} catch (Exception ex) {
			Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when doQuestionnaireFinishAsync()", ex);
		} finally {
			this.doFinished = true;
		}
	}
	
	private void doQuestionnaireFinish() {
		try {
			// The cast needs the service to be QuestionnaireServiceImpl; otherwise the
			// ClassCastException is caught and logged.
			QuestionnaireServiceImpl questionnaireServiceImpl = (QuestionnaireServiceImpl)this.questionnaireService;
			questionnaireServiceImpl.doQuestionnaireFinish();
		} catch (Exception ex) {
			Log.w(QuestionnaireWebViewClient.class.getName(), "Exception when doQuestionnaireFinish()", ex);
		}
	}
	
	private boolean isQuestionnaireAutoClosePage(String url) {
		String newUrlPath = getUrlPath(url);
		String autoCloseUrlPath = getUrlPath(QuestionnaireConfig.QUERSTIONNAIRE_AUTO_CLOSE_URL);
		
		return TextUtils.equals(newUrlPath, autoCloseUrlPath);
	}

	private boolean isQuestionnaireFinishPage(String url) {
		QuestionnaireInfo qnInfo = this.questionnaireService.getQuestionnaireInfo();
		// With no questionnaire loaded, no page counts as the finish page.
		if(qnInfo == null){
			return false;
		}
		
		String cmpUrl = qnInfo.getCallbackUrl();
		String cmpUrlPath = getUrlPath(cmpUrl);
		String newUrlPath = getUrlPath(url);
		
		return TextUtils.equals(cmpUrlPath, newUrlPath);
	}
	
	private String getUrlPath(String url) {
		if(url == null){
			return "";
		}
		
		if(url.indexOf("https://") == 0){
			url = url.substring("https://".length());
		}
		
		if(url.indexOf("http://") == 0){
			url = url.substring("http://".length());
		}
		
		if(url.indexOf("www.") == 0){
			url = url.substring("www.".length());
		}
		
		int pos = url.indexOf("?");
		// pos > 0 leaves a string that starts with "?" unchanged.
		if(pos > 0){
			url = url.substring(0, pos);
		}
		
		if(url.lastIndexOf("/") == (url.length()-1)){
			url = url.substring(0, url.length()-1);
		}
		
		return url;
	}
}

/*
 * Exposes methods marked @JavascriptInterface to the page's JavaScript in a WebView and forwards
 * the calls to the owning LorbefenAuthWebLinkActivity: results, membership requests and JSON
 * messages go to activity methods, and loadURL navigates the WebView.
 */
package com.lorbefen.android.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptBridge {
    protected LorbefenAuthWebLinkActivity activity;
    protected WebView webView;

    public JavaScriptBridge (LorbefenAuthWebLinkActivity activity,
                             WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String testString() {
        return "test string from java";
    }

    @JavascriptInterface
    public void calcSomething(int x, int y) {

    }

    @JavascriptInterface
    public void loadURL(final String address) {
        // Bridge calls arrive on a background thread, while WebView methods must run on the UI
        // thread.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                webView.loadUrl(address);
            }
        });
    }

    @JavascriptInterface
    public void setResult(int result) {
        LogUtils.INSTANCE.log("JavaScriptHandler.setResult is called : " + result);
        activity.onCallbackResult(result);
    }

    @JavascriptInterface
    public void getEmployeeMembership() {
        LogUtils.INSTANCE.log("JavaScriptHandler.getEmployeeMembership is called : ");
        activity.sendEmployeeMembership();
    }


    @JavascriptInterface
    public void postMessage(String message) {
        LogUtils.INSTANCE.log("JavaScriptHandler.postMessage is called : ");
        try {
            // A message that is not a JSON object throws JSONException here; it is logged and
            // dropped, and the activity is not called.
            JSONObject messagesReceived = new JSONObject(message);

            activity.handlePostMessage(messagesReceived);
        } catch (JSONException e) {
            // string to json error.
            LogUtils.INSTANCE.log("JavaScriptHandler"+ e.getLocalizedMessage());
        }
    }
}

/*
 * Bridges JavaScript in a WebView to a MemberExtendActivity. Each @JavascriptInterface method
 * becomes callable from page script once this object is added to the WebView, and most forward to
 * a method on the activity. postMessage parses its argument as JSON before handing it over, and
 * loadURL drives the WebView itself.
 */
package com.lorbefen.android.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorbefen.android.ui.activity.MemberExtendActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptHandler   {
    protected MemberExtendActivity activity;
    protected WebView webView;

    public JavaScriptHandler(MemberExtendActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void calcSomething(int a, int b){
        // 6 and 7 show "Result is : 42".
        activity.showTestText("Result is : "+(a*b));
    }


    @JavascriptInterface
    public void getEmployeeMembership(){
        LogUtils.Companion.log("JavaScriptHandler.getEmployeeMembership is called : ");
        activity.getEmployeeMembership();
    }

    @JavascriptInterface
    public void loadURL(String url){
        // JavaScript interface calls arrive off the main thread, and WebView methods must run on
        // the UI thread, so the load is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public String testString() {
        return "test string from java";
    }

    @JavascriptInterface
    public void postMessage(String message){
        LogUtils.Companion.log("JavaScriptHandler.postMessage is called : ");
        try {
            JSONObject jsonObject = new JSONObject(message);
            activity.handleJsMessage(jsonObject);
        } catch (JSONException ex) {
            LogUtils.Companion.log("JavaScriptHandler" +  ex.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void setResult(int resultValue){
        LogUtils.Companion.log("JavaScriptHandler.setResult is called : " + resultValue);
        activity.showCallbackValue(resultValue);
    }
}

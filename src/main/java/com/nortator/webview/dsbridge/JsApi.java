/*
 * Exposes two methods the web page can call through the bridge. Each expects a JSON object with
 * string fields key and value and forwards them, with the reply handler, to the DLWebViewLayout
 * method of the same name.
 */
package com.nortator.webview.dsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nortator.webview.view.DLWebViewLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
    @JavascriptInterface
    public void callBridge(Object msg, CompletionHandler<String> handler) throws JSONException {
        Log.d("JsApi", "callBridge : " + msg);

        // A msg that is not a JSONObject throws ClassCastException; a missing key or value throws
        // JSONException.
        JSONObject eventJson = (JSONObject) msg;
        String key = eventJson.getString("key");
        String value = eventJson.getString("value");

        DLWebViewLayout.callBridge(key, value, handler);
    }

    @JavascriptInterface
    public void callNative(Object msg, CompletionHandler<String> handler) throws JSONException {
        Log.d("JsApi", "callNative : " + msg);

        JSONObject eventJson = (JSONObject) msg;
        String key = eventJson.getString("key");
        String value = eventJson.getString("value");

        DLWebViewLayout.callNative(key, value, handler);
    }

}

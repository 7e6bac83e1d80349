/*
 * Stand-in for the DSBridge library, which no reachable registry serves: a WebView whose page
 * calls a method of an added object by name, window._dsbridge.call(name, argument, callback),
 * with a JSON argument and the name of its callback. The method gets the argument as a
 * JSONObject and a handler whose complete(value) calls the page's callback with the value, on the
 * main thread.
 */
package com.nortator.webview.dsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class DWebView extends WebView {

    public static final String INTERFACE_NAME = "_dsbridge";

    private final HashMap<String, Object> javascriptObjects = new HashMap<String, Object>();

    public DWebView(Context context) {
        super(context);
    }

    /**
     * A method of an object added under a namespace is called as "namespace.method".
     */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
        addJavascriptInterface(this, INTERFACE_NAME);
    }

    @JavascriptInterface
    public void call(String name, String argument, final String callback) {
        int dot = name.lastIndexOf('.');
        Object object = javascriptObjects.get(dot < 0 ? "" : name.substring(0, dot));
        try {
            Method method = object.getClass().getMethod(name.substring(dot + 1), Object.class, CompletionHandler.class);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                throw new NoSuchMethodException(name);
            }
            method.invoke(object, new JSONObject(argument), new CompletionHandler<String>() {
                @Override
                public void complete(final String value) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateJavascript(callback + "(" + JSONObject.quote(value) + ");", null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e("DWebView", "call " + name + " failed", e);
        }
    }
}

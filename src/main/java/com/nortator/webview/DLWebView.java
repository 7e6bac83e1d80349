/*
 * Static entry points for an in-game web page, each forwarding to DLWebViewLayout.
 * openWebView(url, showCloseButton) uses the current Cocos2dxActivity with a listener that turns
 * each page event into a call on cc.DLWebView.getInstance(), run on the GL thread. The script
 * answers those events through the Complete methods, which pass each result back to the layout.
 * callJS runs code inside the page, and onActivityResult forwards activity results to the layout.
 */
package com.nortator.webview;

import android.app.Activity;
import android.content.Intent;

import com.nortator.webview.listener.DLWebViewListener;
import com.nortator.webview.view.DLWebViewLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * 运营活动
 */
public class DLWebView {

    /**
     * Takes any activity and listener, for callers that handle page events themselves instead of
     * sending them to the script.
     */
    public static void openWebView(Activity activity, String url, boolean showCloseButton, DLWebViewListener listener) {
        DLWebViewLayout.openWebView(activity, url, showCloseButton, listener);
    }

    /**
     * The game script's entry: opens the page on the game's activity. Each request of the page
     * reaches the script as the call of the same name on cc.DLWebView.getInstance().
     */
    public static void openWebView(String url, boolean showCloseButton) {
        // The cast throws ClassCastException if the current context is not a Cocos2dxActivity.
        final Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        openWebView(activity, url, showCloseButton, new DLWebViewListener() {
            @Override
            public void onDoAction(String eventId, String param1, String param2) {
                callScript(activity, "onDoAction", eventId, param1, param2);
            }

            @Override
            public void onInterceptURL(String absoluteURL) {
                callScript(activity, "onInterceptURL", absoluteURL);
            }

            @Override
            public void closeWebView() {
                callScript(activity, "closeWebView");
            }

            @Override
            public void openApp(String appId, String scheme) {
                callScript(activity, "openApp", appId, scheme);
            }

            @Override
            public void canOpenApp(String appId) {
                callScript(activity, "canOpenApp", appId);
            }

            @Override
            public void getCopyText() {
                callScript(activity, "getCopyText");
            }

            @Override
            public void getSharingPlatform() {
                callScript(activity, "getSharingPlatform");
            }

            @Override
            public void shareImage(int platform, int scene, String imgPath, String text) {
                // platform and scene are ints, so the script receives them as numbers rather than
                // quoted strings.
                callScript(activity, "shareImage", platform, scene, imgPath, text);
            }

            @Override
            public void shareLink(int platform, String title, String desc, String url, String imgUrl, String onlyWX) {
                callScript(activity, "shareLink", platform, title, desc, url, imgUrl, onlyWX);
            }
        });
    }

    // Evaluates cc.DLWebView.getInstance().method(args) on the GL thread: strings as string
    // literals, numbers as they are
    private static void callScript(Cocos2dxActivity activity, String method, Object... args) {
        // Example: method "openApp" with "a1" and x"y produces
        // cc.DLWebView.getInstance().openApp("a1","x\"y"); with no arguments the call is just
        // method(). JSONObject.quote escapes quotes, backslashes and control characters, so each
        // string stays one literal. A null argument is not a String instance and is written as
        // null.
        StringBuilder jscode = new StringBuilder("cc.DLWebView.getInstance().").append(method).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                jscode.append(",");
            }
            jscode.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        // The script is finished before posting, so the runnable holds one fixed string.
        final String script = jscode.append(");").toString();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void closeWebView() {
        DLWebViewLayout.closeWebView();
    }

    public static void hideCloseButton() {
        DLWebViewLayout.hideCloseButton();
    }

    /**
     * Each Complete method carries the script's answer to the matching listener event back to the
     * page through the layout.
     */
    public static void doActionComplete(String action, String params) {
        DLWebViewLayout.doActionComplete(action, params);
    }

    public static void canOpenAppComplete(boolean canOpen) {
        DLWebViewLayout.canOpenAppComplete(canOpen);
    }

    public static void getCopyTextComplete(boolean success, String copyText) {
        DLWebViewLayout.getCopyTextComplete(success, copyText);
    }

    public static void getSharingPlatformComplete(boolean didAlterPlatform, String[] platforms) {
        DLWebViewLayout.getSharingPlatformComplete(didAlterPlatform, platforms);
    }

    public static void shareImageComplete(boolean success, String resultMsg) {
        DLWebViewLayout.shareImageComplete(success, resultMsg);
    }

    public static void shareLinkComplete(boolean success, String resultMsg) {
        DLWebViewLayout.shareLinkComplete(success, resultMsg);
    }

    public static void callJS(String jsCode) {
        DLWebViewLayout.callJS(jsCode);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLWebViewLayout.onActivityResult(requestCode, resultCode, data);
    }

}

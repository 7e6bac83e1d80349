package com.nortator.webview;

import android.app.Activity;
import android.content.Intent;

import com.nortator.webview.listener.DLWebViewListener;
import com.nortator.webview.view.DLWebViewLayout;

/**
 * 运营活动
 */
public class DLWebView {

    /**
     * Static facade. Every call forwards unchanged to DLWebViewLayout, so that class's state and
     * threading rules apply.
     */
    public static void openWebView(Activity activity, String url, boolean showCloseButton, DLWebViewListener listener) {
        DLWebViewLayout.openWebView(activity, url, showCloseButton, listener);
    }

    public static void closeWebView() {
        DLWebViewLayout.closeWebView();
    }

    public static void hideCloseButton() {
        DLWebViewLayout.hideCloseButton();
    }

    /**
     * The *Complete methods below hand results back to DLWebViewLayout. Their arguments pass
     * through without any checks here.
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

    /**
     * Forwards activity results unchanged. The host activity's onActivityResult has to call this
     * for DLWebViewLayout to see them.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLWebViewLayout.onActivityResult(requestCode, resultCode, data);
    }

}

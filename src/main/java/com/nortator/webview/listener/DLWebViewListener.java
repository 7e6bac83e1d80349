/*
 * Events a web page raises to its host. None returns a value, so answers such as canOpenApp's go
 * back through DLWebView's matching Complete methods.
 */
package com.nortator.webview.listener;

/**
 * 网页视图回调接口
 */
public interface DLWebViewListener {

    public void onDoAction(String eventId, String param1, String param2);

    public void onInterceptURL(String absoluteURL);

    public void closeWebView();

    public void openApp(String appId, String scheme);

    public void canOpenApp(String appId);

    public void getCopyText();

    public void getSharingPlatform();

    public void shareImage(int platform, int scene, String imgPath, String text);

    public void shareLink(int platform, String title, String desc, String url, String imgUrl, String onlyWX);
}

/*
 * Shows one full-screen event page over the game with an optional close button, and carries
 * requests between the page and the game. The page reaches the game through callBridge, which
 * passes a request to the listener and holds the page's handler by key until the matching
 * ...Complete method answers it, and through callNative, which answers at once by itself. Only one
 * page is open at a time, held in a static field; view work is posted to the main thread, and most
 * calls do nothing while no page is open. The activity must forward its results to
 * onActivityResult for the page's file chooser to get an answer.
 */
package com.nortator.webview.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nortator.webview.dsbridge.CompletionHandler;
import com.nortator.webview.dsbridge.DWebView;
import com.nortator.webview.dsbridge.JsApi;
import com.nortator.webview.listener.DLWebViewListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营活动网页：铺满游戏画面的网页和关闭按钮，同一时间只有一个
 */
public class DLWebViewLayout {

    /**
     * Request code for the file chooser; onActivityResult acts only on results that carry it.
     */
    private static final int REQ_CODE_FILE_CHOOSER = 2001;

    /**
     * The open page, or null when there is none; replaced by openWebView and cleared by
     * closeWebView.
     */
    private static DLWebViewLayout thisLayout = null;

    private final Activity thisActivity;
    private final FrameLayout layout;
    private final DLWebViewListener thisListener;
    private final DWebView webView;
    private final Button closeButton;

    // The page's bridge requests that wait for the game's ...Complete, by key
    private final HashMap<String, CompletionHandler<String>> handlers = new HashMap<String, CompletionHandler<String>>();

    /**
     * The page's pending file chooser answer, kept from the start of the chooser until its
     * activity result.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    private DLWebViewLayout(Activity activity, boolean showCloseButton, DLWebViewListener listener) {
        thisActivity = activity;
        layout = new FrameLayout(activity);
        thisListener = listener;

        webView = new DWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptObject(new JsApi(), null);
        // Newer WebViews call this through the WebResourceRequest form's default, older ones
        // directly. Only http and https are loaded; any other scheme is handed to the game.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return false;
                }
                thisListener.onInterceptURL(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser already waiting is answered with null first, since each callback must
                // be answered once before the WebView opens another.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                // Returning true tells the WebView that the app will answer the callback, which
                // happens later in onActivityResult.
                thisActivity.startActivityForResult(params.createIntent(), REQ_CODE_FILE_CHOOSER);
                return true;
            }
        });
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        closeButton = new Button(activity);
        closeButton.setText("关闭");
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });
        // It is added after the web view, so it is drawn over the page, in the top right corner.
        layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public static void openWebView(final Activity activity, final String url, final boolean showCloseButton, final DLWebViewListener listener) {
        // Runs on the main thread because the views are created and attached here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old page is detached and destroyed first; its listener's closeWebView is not
                // called.
                if (thisLayout != null) {
                    ((ViewGroup) thisLayout.layout.getParent()).removeView(thisLayout.layout);
                    thisLayout.webView.destroy();
                }
                thisLayout = new DLWebViewLayout(activity, showCloseButton, listener);
                activity.addContentView(thisLayout.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The page loads only after the layout is attached to the activity's content.
                thisLayout.webView.loadUrl(url);
            }
        });
    }

    public static void closeWebView() {
        runOnLayout(new Runnable() {
            @Override
            public void run() {
                // The static field is cleared before teardown, so work queued through runOnLayout
                // after this point finds no page and is skipped.
                DLWebViewLayout closed = thisLayout;
                thisLayout = null;
                ((ViewGroup) closed.layout.getParent()).removeView(closed.layout);
                closed.webView.destroy();
                // The listener is told last, once the page is gone.
                closed.thisListener.closeWebView();
            }
        });
    }

    public static void hideCloseButton() {
        runOnLayout(new Runnable() {
            @Override
            public void run() {
                thisLayout.closeButton.setVisibility(View.GONE);
            }
        });
    }

    public static void callJS(final String jsCode) {
        runOnLayout(new Runnable() {
            @Override
            public void run() {
                thisLayout.webView.evaluateJavascript(jsCode, null);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or arriving with no page or no waiting chooser, are left
        // alone.
        if (requestCode != REQ_CODE_FILE_CHOOSER || thisLayout == null || thisLayout.filePathCallback == null) {
            return;
        }
        Uri[] files = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Several picked files come as ClipData and a single one as the data Uri; picking two
            // images gives an array of two. A cancel or an empty result answers null.
            if (data.getClipData() != null) {
                files = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < files.length; i++) {
                    files[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                files = new Uri[]{data.getData()};
            }
        }
        thisLayout.filePathCallback.onReceiveValue(files);
        // Cleared so the same callback is not answered twice.
        thisLayout.filePathCallback = null;
    }

    // Runs on the main thread while a page is open
    private static void runOnLayout(final Runnable runnable) {
        // Checked before posting, to reach the activity, and again when the task runs, since the
        // page may close in between.
        if (thisLayout != null) {
            thisLayout.thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thisLayout != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * Requests the game answers. The value's fields are the listener method's parameters by name;
     * the handler waits for the matching ...Complete, except openApp's, which is answered at once.
     */
    public static void callBridge(String key, String value, CompletionHandler<String> handler) throws JSONException {
        // With no page, the request is dropped and its handler is never answered.
        if (thisLayout == null) {
            return;
        }
        DLWebViewListener listener = thisLayout.thisListener;
        // The value must be a JSON object, or the JSONException goes to the caller. Missing fields
        // read as empty strings or zero.
        JSONObject params = new JSONObject(value);
        switch (key) {
            case "doAction":
                listener.onDoAction(params.optString("eventId"), params.optString("param1"), params.optString("param2"));
                break;
            case "openApp":
                listener.openApp(params.optString("appId"), params.optString("scheme"));
                // Answered with an empty object at once and not stored, so no ...Complete is
                // expected.
                handler.complete("{}");
                return;
            case "canOpenApp":
                listener.canOpenApp(params.optString("appId"));
                break;
            case "getCopyText":
                listener.getCopyText();
                break;
            case "getSharingPlatform":
                listener.getSharingPlatform();
                break;
            case "shareImage":
                listener.shareImage(params.optInt("platform"), params.optInt("scene"), params.optString("imgPath"), params.optString("text"));
                break;
            case "shareLink":
                listener.shareLink(params.optInt("platform"), params.optString("title"), params.optString("desc"),
                        params.optString("url"), params.optString("imgUrl"), params.optString("onlyWX"));
                break;
            default:
                // Unknown keys are neither stored nor answered.
                return;
        }
        // One handler per key: a second request with the same key replaces the first in the map
        // before the first is answered.
        thisLayout.handlers.put(key, handler);
    }

    /**
     * Requests the web view answers itself, at once.
     */
    public static void callNative(String key, String value, CompletionHandler<String> handler) {
        if ("closeWebView".equals(key)) {
            // Answered before the close is posted to the main thread; other keys get no answer.
            handler.complete("{}");
            closeWebView();
        } else if ("hideCloseButton".equals(key)) {
            handler.complete("{}");
            hideCloseButton();
        }
    }

    // Answers the page's waiting request with a JSON object of the ...Complete parameters, given
    // as name and value pairs
    private static void complete(String key, Object... fields) {
        // Removing the handler means each request is answered once; a ...Complete with no waiting
        // request, or with no page, does nothing.
        CompletionHandler<String> handler = thisLayout == null ? null : thisLayout.handlers.remove(key);
        if (handler == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            // Fields alternate name and value: ("success", true, "resultMsg", "ok") gives an
            // object with success true and resultMsg "ok".
            for (int i = 0; i < fields.length; i += 2) {
                result.put((String) fields[i], fields[i + 1]);
            }
            handler.complete(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void doActionComplete(String action, String params) {
        complete("doAction", "action", action, "params", params);
    }

    public static void canOpenAppComplete(boolean canOpen) {
        complete("canOpenApp", "canOpen", canOpen);
    }

    public static void getCopyTextComplete(boolean success, String copyText) {
        complete("getCopyText", "success", success, "copyText", copyText);
    }

    public static void getSharingPlatformComplete(boolean didAlterPlatform, String[] platforms) {
        try {
            // The platform names go into the result as a JSON array, in their given order.
            complete("getSharingPlatform", "didAlterPlatform", didAlterPlatform, "platforms", new JSONArray(platforms));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void shareImageComplete(boolean success, String resultMsg) {
        complete("shareImage", "success", success, "resultMsg", resultMsg);
    }

    public static void shareLinkComplete(boolean success, String resultMsg) {
        complete("shareLink", "success", success, "resultMsg", resultMsg);
    }
}

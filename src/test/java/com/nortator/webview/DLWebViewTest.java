package com.nortator.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.nortator.TestHost;
import com.nortator.launcher.AppActivity;
import com.nortator.webview.dsbridge.DWebView;
import com.nortator.webview.listener.DLWebViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DLWebViewTest {

    private AppActivity activity;
    private ViewGroup content;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void launch() throws Exception {
        activity = TestHost.launch();
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void thePageOpensAndClosesByItsButtonOrTheBridge() {
        DLWebView.openWebView(activity, "https://events.example/page", true, listener);
        assertEquals(1, content.getChildCount());
        assertEquals("https://events.example/page", shadowOf(TestHost.webView(activity)).getLastLoadedUrl());
        closeButton().performClick();
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList("closeWebView"), heard);

        DLWebView.openWebView(activity, "https://events.example/page", false, listener);
        assertEquals(View.GONE, closeButton().getVisibility());
        pageCalls("callNative", "{\"key\":\"closeWebView\",\"value\":\"\"}", "onClosed");
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList("closeWebView", "closeWebView"), heard);
    }

    @Test
    public void hideCloseButtonHidesTheButton() {
        DLWebView.openWebView(activity, "https://events.example/page", true, listener);
        assertEquals(View.VISIBLE, closeButton().getVisibility());
        DLWebView.hideCloseButton();
        assertEquals(View.GONE, closeButton().getVisibility());
    }

    @Test
    public void bridgeRequestsReachTheListenerAndTheirAnswersThePage() {
        DLWebView.openWebView(activity, "https://events.example/page", true, listener);
        pageCalls("callBridge", bridgeMessage("shareLink", "{\"platform\":2,\"title\":\"T\",\"desc\":\"D\",\"url\":\"https://u\",\"imgUrl\":\"https://i\",\"onlyWX\":\"1\"}"), "onShared");
        assertEquals(Arrays.asList("shareLink 2 T D https://u https://i 1"), heard);
        DLWebView.shareLinkComplete(true, "done");
        assertEquals("onShared(\"{\\\"success\\\":true,\\\"resultMsg\\\":\\\"done\\\"}\");", lastAnswer());

        pageCalls("callBridge", bridgeMessage("doAction", "{\"eventId\":\"e1\",\"param1\":\"a\",\"param2\":\"b\"}"), "onAction");
        pageCalls("callBridge", bridgeMessage("canOpenApp", "{\"appId\":\"com.other\"}"), "onCanOpen");
        assertEquals(Arrays.asList("shareLink 2 T D https://u https://i 1", "onDoAction e1 a b", "canOpenApp com.other"), heard);
        DLWebView.canOpenAppComplete(false);
        assertEquals("onCanOpen(\"{\\\"canOpen\\\":false}\");", lastAnswer());
        DLWebView.doActionComplete("e1", "p");
        assertEquals("onAction(\"{\\\"action\\\":\\\"e1\\\",\\\"params\\\":\\\"p\\\"}\");", lastAnswer());

        pageCalls("callBridge", "{\"value\":\"{}\"}", "onNothing");
        assertEquals(3, heard.size());
    }

    @Test
    public void onlyHttpAndHttpsNavigationsLoad() {
        DLWebView.openWebView(activity, "https://events.example/page", true, listener);
        DWebView webView = TestHost.webView(activity);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.example/next"));
        assertEquals(Arrays.asList("onInterceptURL tel:10086"), heard);
    }

    @Test
    public void callJsAndTheFileChooserReachThePage() {
        DLWebView.openWebView(activity, "https://events.example/page", true, listener);
        DLWebView.callJS("window.onGameEvent(1);");
        assertEquals("window.onGameEvent(1);", shadowOf(TestHost.webView(activity)).getLastEvaluatedJavascript());

        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        };
        ShadowActivity shadowActivity = shadowOf(activity);
        TestHost.openFileChooser(activity, callback);
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("files", Uri.parse("content://files/1")));
        data.getClipData().addItem(new ClipData.Item(Uri.parse("content://files/2")));
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        TestHost.openFileChooser(activity, callback);
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Uri.parse("content://files/1"), Uri.parse("content://files/2")), Arrays.asList(chosen.get(0)));
        assertNull(chosen.get(1));
    }

    // The page's side: window._dsbridge.call(name, argument, callback)
    private void pageCalls(String method, String argument, String callback) {
        TestHost.webView(activity).call(method, argument, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastAnswer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(TestHost.webView(activity)).getLastEvaluatedJavascript();
    }

    private static String bridgeMessage(String key, String value) {
        return "{\"key\":\"" + key + "\",\"value\":" + org.json.JSONObject.quote(value) + "}";
    }

    private View closeButton() {
        return ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    private final DLWebViewListener listener = new DLWebViewListener() {
        public void onDoAction(String eventId, String param1, String param2) {
            heard.add("onDoAction " + eventId + " " + param1 + " " + param2);
        }

        public void onInterceptURL(String absoluteURL) {
            heard.add("onInterceptURL " + absoluteURL);
        }

        public void closeWebView() {
            heard.add("closeWebView");
        }

        public void openApp(String appId, String scheme) {
            heard.add("openApp " + appId + " " + scheme);
        }

        public void canOpenApp(String appId) {
            heard.add("canOpenApp " + appId);
        }

        public void getCopyText() {
            heard.add("getCopyText");
        }

        public void getSharingPlatform() {
            heard.add("getSharingPlatform");
        }

        public void shareImage(int platform, int scene, String imgPath, String text) {
            heard.add("shareImage " + platform + " " + scene + " " + imgPath + " " + text);
        }

        public void shareLink(int platform, String title, String desc, String url, String imgUrl, String onlyWX) {
            heard.add("shareLink " + platform + " " + title + " " + desc + " " + url + " " + imgUrl + " " + onlyWX);
        }
    };
}

/*
 * Tests DLWebView, the web page shown over the activity. Opening adds one view to the content
 * holder, containing a DWebView and a close button; closing removes it and sends closeWebView to
 * the script. Page requests are simulated through the DWebView's call method, then the main looper
 * is idled. Requests become script calls prefixed with SCRIPT, and the game's answers come back as
 * JavaScript evaluated in the page under the callback name the request gave.
 */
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

    // What the page's requests are told to the game's script as
    private static final String SCRIPT = "cc.DLWebView.getInstance().";

    private AppActivity activity;
    /**
     * This is android.R.id.content, where the page container is added as its only child.
     */
    private ViewGroup content;

    @Before
    public void launch() throws Exception {
        activity = TestHost.launch();
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void thePageOpensAndClosesByItsButtonOrTheBridge() {
        // The second argument true shows the close button, and false hides it, as the second half
        // checks.
        DLWebView.openWebView("https://events.example/page", true);
        assertEquals(1, content.getChildCount());
        assertEquals("https://events.example/page", shadowOf(TestHost.webView(activity)).getLastLoadedUrl());
        closeButton().performClick();
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList(SCRIPT + "closeWebView();"), TestHost.scripts());

        DLWebView.openWebView("https://events.example/page", false);
        assertEquals(View.GONE, closeButton().getVisibility());
        // The page's closeWebView request closes the page just as the button does and sends the
        // same script call.
        pageCalls("callNative", "{\"key\":\"closeWebView\",\"value\":\"\"}", "onClosed");
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList(SCRIPT + "closeWebView();", SCRIPT + "closeWebView();"), TestHost.scripts());
    }

    @Test
    public void hideCloseButtonHidesTheButton() {
        DLWebView.openWebView("https://events.example/page", true);
        assertEquals(View.VISIBLE, closeButton().getVisibility());
        DLWebView.hideCloseButton();
        assertEquals(View.GONE, closeButton().getVisibility());
    }

    @Test
    public void bridgeRequestsReachTheScriptAndTheirAnswersThePage() {
        DLWebView.openWebView("https://events.example/page", true);
        // The share value is JSON inside the message's JSON string, hence the double escaping.
        pageCalls("callBridge", bridgeMessage("shareLink", "{\"platform\":2,\"title\":\"T \\\"1\\\"\",\"desc\":\"D\",\"url\":\"https://u\",\"imgUrl\":\"https://i\",\"onlyWX\":\"1\"}"), "onShared");
        // The number stays unquoted, strings are quoted with inner quotes escaped, and slashes in
        // the URLs come out as \/.
        String shareLink = SCRIPT + "shareLink(2,\"T \\\"1\\\"\",\"D\",\"https:\\/\\/u\",\"https:\\/\\/i\",\"1\");";
        assertEquals(Arrays.asList(shareLink), TestHost.scripts());
        DLWebView.shareLinkComplete(true, "done");
        // The answer goes to the callback named in the request, with a JSON result object passed
        // as one quoted string.
        assertEquals("onShared(\"{\\\"success\\\":true,\\\"resultMsg\\\":\\\"done\\\"}\");", lastAnswer());

        pageCalls("callBridge", bridgeMessage("doAction", "{\"eventId\":\"e1\",\"param1\":\"a\",\"param2\":\"b\"}"), "onAction");
        pageCalls("callBridge", bridgeMessage("canOpenApp", "{\"appId\":\"com.other\"}"), "onCanOpen");
        assertEquals(Arrays.asList(shareLink, SCRIPT + "onDoAction(\"e1\",\"a\",\"b\");", SCRIPT + "canOpenApp(\"com.other\");"), TestHost.scripts());
        // Answers need not follow request order: each reaches the callback of its own request
        // kind, so onCanOpen is answered first although doAction was asked first.
        DLWebView.canOpenAppComplete(false);
        assertEquals("onCanOpen(\"{\\\"canOpen\\\":false}\");", lastAnswer());
        DLWebView.doActionComplete("e1", "p");
        assertEquals("onAction(\"{\\\"action\\\":\\\"e1\\\",\\\"params\\\":\\\"p\\\"}\");", lastAnswer());

        // A message with no key adds no script call, so the count stays at the three made above.
        pageCalls("callBridge", "{\"value\":\"{}\"}", "onNothing");
        assertEquals(3, TestHost.scripts().size());
    }

    @Test
    public void onlyHttpAndHttpsNavigationsLoad() {
        DLWebView.openWebView("https://events.example/page", true);
        DWebView webView = TestHost.webView(activity);
        // Returning true stops the WebView's own load: a tel: link is blocked and handed to the
        // script, while an https link loads normally.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://events.example/next"));
        assertEquals(Arrays.asList(SCRIPT + "onInterceptURL(\"tel:10086\");"), TestHost.scripts());
    }

    @Test
    public void callJsAndTheFileChooserReachThePage() {
        DLWebView.openWebView("https://events.example/page", true);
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
        // Several picked files arrive as ClipData, and both URIs reach the callback in order.
        data.setClipData(ClipData.newRawUri("files", Uri.parse("content://files/1")));
        data.getClipData().addItem(new ClipData.Item(Uri.parse("content://files/2")));
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        TestHost.openFileChooser(activity, callback);
        // The second chooser is cancelled, and its callback receives null rather than being left
        // unanswered.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Uri.parse("content://files/1"), Uri.parse("content://files/2")), Arrays.asList(chosen.get(0)));
        assertNull(chosen.get(1));
    }

    // The page's side: window._dsbridge.call(name, argument, callback)
    private void pageCalls(String method, String argument, String callback) {
        TestHost.webView(activity).call(method, argument, callback);
        // Idling the main looper runs any work the request posted, so its effects show before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastAnswer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(TestHost.webView(activity)).getLastEvaluatedJavascript();
    }

    private static String bridgeMessage(String key, String value) {
        // JSONObject.quote wraps the value as a JSON string with its quotes escaped, so the bridge
        // receives the value as a string, not an object.
        return "{\"key\":\"" + key + "\",\"value\":" + org.json.JSONObject.quote(value) + "}";
    }

    private View closeButton() {
        // The close button is the second child of the page container, so this index must follow
        // the container's layout.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }
}

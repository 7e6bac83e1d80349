/*
 * Checks that a launched AppActivity passes activity results on to two consumers: the HMS sign-in
 * started through HwSdkUtil, and the file chooser of a page opened with DLWebView. Each half
 * starts an activity for result and takes the started intent from the Robolectric shadow. It then
 * feeds RESULT_OK back through receiveResult and checks what that consumer received.
 */
package com.nortator.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.huawei.hms.jos.games.Player;
import com.huawei.hms.jos.games.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.nortator.TestHost;
import com.nortator.sdk.hw.HwSdkUtil;
import com.nortator.webview.DLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchedAppJoinsTheSdkAndHandsOnActivityResults() throws Exception {
        AppActivity activity = TestHost.launch();
        ShadowActivity shadowActivity = shadowOf(activity);

        // HMSAgent was initialised by onCreate: start-up and sign-in reach it.
        HwSdkUtil.onLazyInit();
        // onLazyInit has to come first. As HwSdkUtilTest shows, a login made before startup is
        // held back and starts no sign-in screen to answer.
        HwSdkUtil.doSdkLogin();
        Intent signIn = shadowActivity.getNextStartedActivityForResult().intent;
        AuthAccount account = new AuthAccount("token", new Player("p1", 3, "sign", "ts", "open", "openSign"), new PlayerExtraInfo(true, true));
        shadowActivity.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountAuthManager.EXTRA_ACCOUNT, account));
        assertTrue(TestHost.scripts().toString(), TestHost.scripts().get(0).startsWith("cc.HwSdkUtil.getInstance().onLoginComplete("));

        // An activity result also reaches the web page's file chooser.
        DLWebView.openWebView(activity, "https://example.com/", true, null);
        // The one-element array is a final holder that the anonymous callback can write the chosen
        // URIs into.
        final Uri[][] chosen = new Uri[1][];
        TestHost.openFileChooser(activity, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        });
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        // A single URI set with setData reaches the callback as a one-element array, so only index
        // 0 is checked.
        assertEquals(Uri.parse("content://files/1"), chosen[0][0]);
    }
}

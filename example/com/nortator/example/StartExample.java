package com.nortator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.jos.games.Player;
import com.huawei.hms.jos.games.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.nortator.TestHost;
import com.nortator.sdk.hw.HwSdkUtil;
import com.nortator.update.AppUpdateUtil;
import com.nortator.update.server.UpdateServer;
import com.nortator.webview.DLWebView;
import com.nortator.webview.dsbridge.DWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app from its launcher intent under Robolectric, as Android does
 * (TestHost.launch), then makes the calls that the game's script makes. The log, with the scripts
 * the engine is handed, is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;

        Activity activity = TestHost.launch();
        System.out.println("Launched " + activity);

        // The game's script starts the SDK and signs in; the HMS host answers the sign-in screen.
        HwSdkUtil.onLazyInit();
        HwSdkUtil.doSdkLogin();
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent signInScreen = shadowActivity.getNextStartedActivityForResult().intent;
        AuthAccount account = new AuthAccount("access-token", new Player("player-1", 7, "player-sign", "1700000000", "open-1", "open-sign"),
                new PlayerExtraInfo(true, true));
        shadowActivity.receiveResult(signInScreen, Activity.RESULT_OK, new Intent().putExtra(AccountAuthManager.EXTRA_ACCOUNT, account));

        // The update check, against the stand-in update server.
        UpdateServer server = new UpdateServer(2, "1.0.1", "New events", "apk".getBytes());
        System.setProperty("nortator.update.url", server.getCheckUrl());
        AppUpdateUtil.doCheckUpdate(1);
        TestHost.awaitScript("onCheckUpdateResult");
        server.stop();
        System.out.println("Update " + AppUpdateUtil.getVersionName() + ": " + AppUpdateUtil.getUpdateLog() + " at " + AppUpdateUtil.getUpdateUrl());

        // The event page, opened by the script's entry; the page asks to share a link, then closes
        // itself. Both reach the script as cc.DLWebView.getInstance() calls.
        DLWebView.openWebView("https://events.example/", true);
        DWebView page = TestHost.webView(activity);
        page.call("callBridge", "{\"key\":\"shareLink\",\"value\":" + JSONObject.quote("{\"platform\":2,\"title\":\"Event\","
                + "\"desc\":\"Join in\",\"url\":\"https://events.example/\",\"imgUrl\":\"https://events.example/a.png\",\"onlyWX\":\"1\"}") + "}", "onShared");
        page.call("callNative", "{\"key\":\"closeWebView\",\"value\":\"\"}", "onClosed");
        shadowOf(Looper.getMainLooper()).idle();
    }
}

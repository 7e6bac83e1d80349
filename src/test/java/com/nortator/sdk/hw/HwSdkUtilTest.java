/*
 * Covers HwSdkUtil's HMS startup, sign-in, buoy and id getters, with the JOS and update clients
 * set through static hooks to succeed, fail or offer an upgrade.
 * HMSAgent.getStartupApi().getStatus() is read as the startup state: 2 after a successful start
 * and 3 after a failed one. Calls made before startup wait for it. Sign-in results come back
 * through the activity's result path and end as one onLoginComplete script call, whose arguments
 * are checked as a single string.
 */
package com.nortator.sdk.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Process;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.Player;
import com.huawei.hms.jos.games.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.nortator.TestHost;
import com.nortator.launcher.AppActivity;
import com.nortator.sdk.hw.agent.HMSAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HwSdkUtilTest {

    private AppActivity activity;
    private ShadowActivity shadowActivity;

    @Before
    public void launch() throws Exception {
        activity = TestHost.launch();
        shadowActivity = shadowOf(activity);
    }

    @Test
    public void startupRunsACallQueuedBeforeItOnceAndOnlyOnce() {
        HwSdkUtil.doSdkLogin();
        // Before onLazyInit the login is held back, so no sign-in screen has started yet.
        assertNull(shadowActivity.getNextStartedActivityForResult());

        HwSdkUtil.onLazyInit();
        assertEquals(2, HMSAgent.getStartupApi().getStatus());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The held login now starts one sign-in screen, and the second null check shows it did not
        // run twice.
        assertNotNull(shadowActivity.getNextStartedActivityForResult());
        assertNull(shadowActivity.getNextStartedActivityForResult());

        // A second onLazyInit starts nothing: a failing init would have set status 3.
        JosAppsClient.setInitStatusCode(907135000);
        HwSdkUtil.onLazyInit();
        assertEquals(2, HMSAgent.getStartupApi().getStatus());
    }

    @Test
    public void afterAFailedStartupTheNextCallStartsItAgainInsteadOfQueuing() {
        JosAppsClient.setInitStatusCode(907135000);
        HwSdkUtil.onLazyInit();
        assertEquals(3, HMSAgent.getStartupApi().getStatus());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        JosAppsClient.setInitStatusCode(0);
        // After a failed startup (status 3), the login call starts startup again, which now
        // succeeds with status 2; even so, no sign-in screen is started right away.
        HwSdkUtil.doSdkLogin();
        assertEquals(2, HMSAgent.getStartupApi().getStatus());
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void aFailureOtherThanAnApiExceptionAlsoEndsTheStartup() {
        // A plain runtime exception from init is handled like a failing status code: status 3, and
        // the process stays alive.
        JosAppsClient.setInitFailure(new IllegalStateException("no services"));
        HwSdkUtil.onLazyInit();
        assertEquals(3, HMSAgent.getStartupApi().getStatus());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void status7401EndsTheProcess() {
        // Unlike 907135000, status 7401 kills the process as well as ending startup with status 3.
        JosAppsClient.setInitStatusCode(7401);
        HwSdkUtil.onLazyInit();
        assertEquals(3, HMSAgent.getStartupApi().getStatus());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void antiAddictionExitEndsTheProcess() {
        HwSdkUtil.onLazyInit();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The process is still alive after startup; only the anti-addiction exit from
        // JosAppsClient kills it.
        JosAppsClient.exitForAntiAddiction();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anUpgradeFoundAtStartupOpensTheUpdateDialog() {
        // An empty ApkUpgradeInfo is enough for the startup check to count as an upgrade found.
        AppUpdateClient.setUpgradeInfo(new ApkUpgradeInfo());
        HwSdkUtil.onLazyInit();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signInTellsTheScriptThePlayer() {
        HwSdkUtil.onLazyInit();
        HwSdkUtil.doSdkLogin();
        // The id and sign contain a quote and a backslash to check escaping: p"1 must appear as
        // p\"1 and sign\x as sign\\x inside the script's string literals.
        Player player = new Player("p\"1", 12, "sign\\x", "1700000000", "open-1", "open-sign");
        signIn(new AuthAccount("token", player, new PlayerExtraInfo(true, false)));
        // The level 12 is passed as the string "12". PlayerExtraInfo(true, false) gives the last
        // three arguments "1","1","0", while a null extra info gives "0","0","0".
        assertEquals("cc.HwSdkUtil.getInstance().onLoginComplete(\"" + HwSdkConfig.APP_ID + "\",\"" + HwSdkConfig.CP_ID
                + "\",\"p\\\"1\",\"12\",\"sign\\\\x\",\"1700000000\",\"open-1\",\"open-sign\",\"token\",\"1\",\"1\",\"0\");",
                TestHost.scripts().get(0));

        // Without the extra info the player still signs in, neither verified nor under age.
        HwSdkUtil.doSdkLogin();
        signIn(new AuthAccount("token", player, null));
        assertTrue(TestHost.scripts().get(1).endsWith(",\"token\",\"0\",\"0\",\"0\");"));
    }

    @Test
    public void aCancelledSignInShowsAToast() {
        HwSdkUtil.onLazyInit();
        HwSdkUtil.doSdkLogin();
        Intent signInScreen = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(signInScreen, Activity.RESULT_CANCELED, null);
        assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(TestHost.scripts().isEmpty());
    }

    @Test
    public void resumeAndPauseShowAndHideTheBuoyAfterStartup() {
        HwSdkUtil.onLazyInit();
        // A bare Instrumentation drives the pause and resume callbacks directly on the already
        // launched activity.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        // The buoy is shown only while the activity is resumed: hidden on pause and shown again on
        // resume.
        assertFalse(Games.getBuoyClient(activity).isFloatWindowShown());
        instrumentation.callActivityOnResume(activity);
        assertTrue(Games.getBuoyClient(activity).isFloatWindowShown());
    }

    @Test
    public void appAndPayIdsAreTheConfiguredOnes() {
        assertEquals(HwSdkConfig.APP_ID, HwSdkUtil.doSdkGetAppId());
        assertEquals(HwSdkConfig.PAY_ID, HwSdkUtil.doSdkGetPayId());
    }

    /**
     * Answers the pending sign-in screen with RESULT_OK and the account in EXTRA_ACCOUNT. A
     * doSdkLogin call must come first, or there is no started intent to take.
     */
    private void signIn(AuthAccount account) {
        Intent signInScreen = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(signInScreen, Activity.RESULT_OK, new Intent().putExtra(AccountAuthManager.EXTRA_ACCOUNT, account));
    }
}

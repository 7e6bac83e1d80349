package com.nortator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.nortator.launcher.AppActivity;
import com.nortator.sdk.hw.HwSdkUtil;
import com.nortator.webview.dsbridge.DWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the tests: launches the app as Android does and reads what the game's
 * script was told.
 */
public class TestHost {

    /**
     * Launches AppActivity from the manifest's launcher intent, with the stand-ins and the SDK's
     * one-time start-up flag as on a fresh start.
     */
    public static AppActivity launch() throws Exception {
        ReflectionHelpers.setStaticField(HwSdkUtil.class, "sdkReady", false);
        JosAppsClient.setInitStatusCode(0);
        AppUpdateClient.setUpgradeInfo(null);
        IapClient.setEnvReadyFailure(null);
        IapClient.clearOwnedPurchases();

        // An installed app is signed; the update check sends its certificate's MD5.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082014a".getBytes())};
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (AppActivity) Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static List<String> scripts() {
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Runs the main looper until the script gets a call that contains the text, for work done on
     * other threads.
     */
    public static List<String> awaitScript(final String text) throws InterruptedException {
        await("a script with " + text, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return scripts().toString().contains(text);
            }
        });
        return scripts();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what + " in " + scripts());
    }

    /**
     * The open event page's web view: the last view laid over the activity's content.
     */
    public static DWebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (DWebView) layout.getChildAt(0);
    }

    /**
     * The page opens a file chooser for images, as the WebView does for an input of type file.
     */
    public static void openFileChooser(Activity activity, ValueCallback<Uri[]> callback) {
        DWebView webView = webView(activity);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        });
    }
}

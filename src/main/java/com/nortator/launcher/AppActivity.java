/*
 * Ties the Huawei SDK helper, the update helper and the web page helper to the activity's
 * lifecycle, passing each event on right after or, on destroy, right before the base class handles
 * it.
 */
package com.nortator.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.nortator.sdk.hw.HwSdkUtil;
import com.nortator.update.AppUpdateUtil;
import com.nortator.webview.DLWebView;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: joins the SDK, update and web page classes to the Android lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first, so both helpers are handed an activity that has already
        // been created.
        super.onCreate(savedInstanceState);
        HwSdkUtil.init(this);
        AppUpdateUtil.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HwSdkUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwSdkUtil.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both handlers, whatever its request code.
        HwSdkUtil.onActivityResult(requestCode, resultCode, data);
        DLWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Both helpers are released while the activity is still whole, before the base class tears
        // it down.
        HwSdkUtil.destroy();
        AppUpdateUtil.destroy();
        super.onDestroy();
    }
}

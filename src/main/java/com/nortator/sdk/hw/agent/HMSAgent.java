/*
 * Holds one startup, one login and one pay API, all built by init for a single activity, and
 * routes lifecycle events to them: resume and pause go to the startup API, activity results to
 * both the login and pay APIs. init must run before any other method here, since they all
 * dereference the fields it sets. Calling init again replaces all three with fresh objects, so a
 * login callback set earlier belongs to the old object.
 */
package com.nortator.sdk.hw.agent;

import android.content.Intent;

import com.nortator.sdk.hw.agent.api.HMSLoginApi;
import com.nortator.sdk.hw.agent.api.HMSPayApi;
import com.nortator.sdk.hw.agent.api.HMSStartupApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * @description: 华为服务入口，持有启动、登录和支付接口
 */
public class HMSAgent {
    private static HMSStartupApi startupApi = null;
    private static HMSLoginApi loginApi = null;
    private static HMSPayApi payApi = null;

    public static void init(Cocos2dxActivity activity) {
        startupApi = new HMSStartupApi(activity);
        loginApi = new HMSLoginApi(activity);
        payApi = new HMSPayApi(activity);
    }

    public static HMSStartupApi getStartupApi() {
        return startupApi;
    }

    public static HMSLoginApi getLoginApi() {
        return loginApi;
    }

    public static HMSPayApi getPayApi() {
        return payApi;
    }

    public static void onResume() {
        startupApi.onResume();
    }

    public static void onPause() {
        startupApi.onPause();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginApi.onActivityResult(requestCode, resultCode, data);
        payApi.onActivityResult(requestCode, resultCode, data);
    }
}

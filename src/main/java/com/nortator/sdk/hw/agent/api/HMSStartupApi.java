/*
 * Runs Huawei game-service startup for a Cocos2d-x activity and reports the outcome through
 * IHMSStartupCallback. startup creates the apps, update and floating-window clients and then
 * initializes the apps client. status moves from TO_DO to DOING and ends at DONE or FAIL, and
 * callers can read it through getStatus. After a successful init, the callback gets onSuccess and
 * an app update check starts, which may show an update dialog. The anti-addiction exit and one
 * init failure code are both forwarded as onExit.
 */
package com.nortator.sdk.hw.agent.api;

import android.content.Intent;

import com.nortator.sdk.hw.agent.callback.IHMSStartupCallback;
import com.nortator.sdk.hw.agent.consts.HMSConsts;
import com.nortator.sdk.hw.agent.helper.HMSLogHelper;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HMSStartupApi {
    private Cocos2dxActivity thisActivity = null;

    private IHMSStartupCallback thisCallback = null;

    /**
     * These clients stay null until startup runs; onResume and onPause do nothing before then
     * because they check buoyClient.
     */
    private JosAppsClient appsClient = null;
    private AppUpdateClient updateClient = null;
    private BuoyClient buoyClient = null;

    /**
     * Written from the init listeners and read through getStatus.
     */
    private int status = HMSConsts.STARTUP_STATUS_TO_DO;

    public HMSStartupApi(Cocos2dxActivity activity) {
        thisActivity = activity;
    }

    public void setCallback(IHMSStartupCallback callback) {
        thisCallback = callback;
    }

    public int getStatus() {
        return status;
    }

    public void startup() {
        // startup has to run before anything that uses these clients; doInit calls appsClient
        // right away.
        appsClient = JosApps.getJosAppsClient(thisActivity);
        updateClient = JosApps.getAppUpdateClient(thisActivity);
        buoyClient = Games.getBuoyClient(thisActivity);
        
        doInit();
    }

    public void onResume() {
        if(null != buoyClient) {
            buoyClient.showFloatWindow();
        }
    }

    public void onPause() {
        if(null != buoyClient) {
            buoyClient.hideFloatWindow();
        }
    }

    private void doInit() {
        status = HMSConsts.STARTUP_STATUS_DOING;
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // The anti-addiction exit is passed straight to the callback and can arrive at any time
        // after init.
        AntiAddictionCallback callback = new AntiAddictionCallback() {
            @Override
            public void onExit() {
                HMSLogHelper.log("华为游戏防沉迷退出");
                thisCallback.onExit();
            }
        };
        appsClient.init(new AppParams(authParams, callback)).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                HMSLogHelper.log("华为游戏初始化成功");
                // status is set to DONE before onSuccess runs, so a callback that reads getStatus
                // already sees the final state. The update check starts only after that.
                status = HMSConsts.STARTUP_STATUS_DONE;
                thisCallback.onSuccess();
                 // 检查 App 更新
                doCheckUpdate();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The error is formatted as an ApiException only when it is one; any other
                // exception is logged as it stands.
                ApiException apiException = e instanceof ApiException ? (ApiException) e : null;
                HMSLogHelper.log("华为游戏初始化失败：" + (apiException != null ? HMSLogHelper.formatApiException(apiException) : e));
                status = HMSConsts.STARTUP_STATUS_FAIL;
                thisCallback.onFailure("游戏初始化失败");
                
                // With status code 7401, the callback gets onExit right after onFailure.
                if (e instanceof ApiException && apiException.getStatusCode() == 7401) {
                    thisCallback.onExit();
                }
            }
        });
    }

    private void doCheckUpdate() {
        updateClient.checkAppUpdate(thisActivity, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                HMSLogHelper.log("华为检查更新结果：" + HMSLogHelper.formatAppUpdateIntent(intent));
                 // The upgrade info is read from the "updatesdk_update_info" extra, and the dialog
                 // is shown only when that extra holds an ApkUpgradeInfo.
                 Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                    updateClient.showUpdateDialog(thisActivity, upgradeInfo, false);
                }
            }
            @Override
            public void onMarketInstallInfo(Intent intent) {}
            @Override
            public void onMarketStoreError(int responseCode) {}
            @Override
            public void onUpdateStoreError(int responseCode) {}
        });
    }
}

/*
 * Bridges the HMS agent to the Cocos2d game script: init stores the activity, creates the
 * pending-call queue and initialises the agent, so it must run before any other method here.
 * onLazyInit registers the startup, login and pay callbacks once and then starts the agent. The
 * doSdk methods queue agent calls, which are flushed to the UI thread as soon as startup reports
 * done. Login and purchase results are sent back to the script as JavaScript evaluated on the GL
 * thread.
 */
package com.nortator.sdk.hw;

import android.content.Intent;
import android.widget.Toast;

import com.nortator.PlatformFunction;
import com.nortator.sdk.hw.agent.HMSAgent;
import com.nortator.sdk.hw.agent.callback.IHMSLoginCallback;
import com.nortator.sdk.hw.agent.callback.IHMSPayCallback;
import com.nortator.sdk.hw.agent.callback.IHMSStartupCallback;
import com.nortator.sdk.hw.agent.consts.HMSConsts;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class HwSdkUtil {

    /**
     * Used to post work to the UI and GL threads and as the context for failure toasts.
     */
    private static Cocos2dxActivity thisActivity;

    /**
     * Set at the start of onLazyInit, so callbacks are registered and startup is requested at most
     * once.
     */
    private static boolean sdkReady;
    /**
     * Pending agent calls in request order; it is created in init, so a doSdk call before init
     * fails on a null list.
     */
    private static ArrayList<Runnable> apiRunnableList;

    public static void init(Cocos2dxActivity activity) {
        thisActivity = activity;
        apiRunnableList = new ArrayList<Runnable>();

        HMSAgent.init(activity);
    }

    /**
     * Drops the activity reference that callbacks and queued calls rely on.
     */
    public static void destroy() {
        thisActivity = null;
    }

    /**
     * The flag is set before anything else, so a second call returns at once even while the first
     * startup is still running.
     */
    public static void onLazyInit() {
        if (sdkReady) {
            return;
        }

        sdkReady = true;
        HMSAgent.getStartupApi().setCallback(new IHMSStartupCallback() {
            @Override
            public void onSuccess() {
                // Startup finishing is the second trigger for flushing calls that were queued
                // while it was in progress.
                doContinueCallHMSAgentApi();
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onExit() {
                // Exiting from startup ends the whole process.
                PlatformFunction.terminateProcess();
            }
        });

        HMSAgent.getLoginApi().setCallback(new IHMSLoginCallback() {
            @Override
            public void onSuccess(
                    final String playerId,
                    final String playerLevel,
                    final String playerSSign,
                    final String ts,
                    final String openId,
                    final String openIdSign,
                    final String accessToken,
                    final boolean realNameVerified,
                    final boolean realNameUnderAge,
                    final boolean extraFlag) {

                // Results are handed to the GL thread, where the script engine is evaluated,
                // instead of running on the agent's callback thread.
                thisActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each string is escaped and then wrapped in double quotes, so it becomes
                        // a JavaScript string literal.
                        final String xid = "\"" + escapeJs(playerId) + "\"";
                        final String xplayerLevel = "\"" + escapeJs(playerLevel) + "\"";
                        final String xplayerSSign = "\"" + escapeJs(playerSSign) + "\"";
                        final String xts = "\"" + escapeJs(ts) + "\"";
                        final String xopenId = "\"" + escapeJs(openId) + "\"";
                        final String xopenIdSign = "\"" + escapeJs(openIdSign) + "\"";
                        final String xaccessToken = "\"" + escapeJs(accessToken) + "\"";
                        // Booleans are passed as the strings "1" and "0" rather than as JavaScript
                        // booleans.
                        final String xrealNameVerified = "\"" + (realNameVerified ? 1 : 0) + "\"";
                        final String xrealNameUnderAge = "\"" + (realNameUnderAge ? 1 : 0) + "\"";
                        String jscode = "cc.HwSdkUtil.getInstance().onLoginComplete(\"" + HwSdkConfig.APP_ID + "\",\"" + HwSdkConfig.CP_ID + "\"," + xid + "," + xplayerLevel + "," + xplayerSSign
                                + "," + xts + "," + xopenId + "," + xopenIdSign + "," + xaccessToken + "," + xrealNameVerified + "," + xrealNameUnderAge + ",";
                        jscode += "\"0\");";
                        Cocos2dxJavascriptJavaBridge.evalString(jscode);
                    }
                });

            }

            @Override
            public void onFailure(String message) {
                // On login failure, only a toast is shown and nothing is sent to the script.
                Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
            }
        });

        HMSAgent.getPayApi().setCallback(new IHMSPayCallback() {

            @Override
            public void onOrderPurchaseSuccess(String purchaseData, String signature, String displayData) {
                // 通知游戏，支付成功
                thisActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        final String xpurchaseData = "\"" + escapeJs(purchaseData) + "\"";
                        final String xsignature = "\"" + escapeJs(signature) + "\"";
                        final String xdisplayData = "\"" + escapeJs(displayData) + "\"";

                        // The purchase data, signature and display data are forwarded in that
                        // order.
                        String jscode = "cc.HwSdkUtil.getInstance().onPayComplete(" + xpurchaseData + "," + xsignature + "," + xdisplayData + ");";
                        Cocos2dxJavascriptJavaBridge.evalString(jscode);
                    }
                });
            }

            @Override
            public void onOrderDeliverSuccess(String deliverData) {
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
            }
        });

        HMSAgent.getStartupApi().startup();
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into the text null. Backslashes are replaced first so that
        // backslashes added for quotes are not doubled; for example, a"b becomes a\"b.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }


    /**
     * These lifecycle hooks are forwarded unchanged to the agent.
     */
    public static void onResume() {
        HMSAgent.onResume();
    }

    public static void onPause() {
        HMSAgent.onPause();
    }

    /**
     * Lets the agent handle results of activities it launched.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        HMSAgent.onActivityResult(requestCode, resultCode, data);
    }

    public static void doSdkLogin() {
        doCallHMSAgentApi(new Runnable() {
            @Override
            public void run() {
                HMSAgent.getLoginApi().login();
            }
        });
    }

    /**
     * The pay request is queued like every other call and runs only once startup is done.
     */
    public static void doSdkPay(final String productId, final int priceType, final String developerPayload) {
        doCallHMSAgentApi(new Runnable() {
            @Override
            public void run() {
                HMSAgent.getPayApi().pay(productId, priceType, developerPayload);
            }
        });
    }

    public static void doSdkDeliver(final String purchaseToken) {
        doCallHMSAgentApi(new Runnable() {
            @Override
            public void run() {
                HMSAgent.getPayApi().deliver(purchaseToken);
            }
        });
    }

    public static void doSdkRestore() {
        doCallHMSAgentApi(new Runnable() {
            @Override
            public void run() {
                HMSAgent.getPayApi().restore();
            }
        });
    }

    // Queues the call; if the SDK has not been started yet, only starts it
    private static void doCallHMSAgentApi(Runnable runForInit) {
        // If startup has failed, startup is requested again and this request is dropped, so the
        // caller must repeat it.
        if (HMSAgent.getStartupApi().getStatus() == HMSConsts.STARTUP_STATUS_FAIL) {
            HMSAgent.getStartupApi().startup();
            return;
        }
        // Otherwise the call is queued; if startup is still pending, it waits for onSuccess to
        // flush it.
        apiRunnableList.add(runForInit);
        doContinueCallHMSAgentApi();
    }

    // Runs queued calls once the SDK has started
    private static void doContinueCallHMSAgentApi() {
        if (HMSAgent.getStartupApi().getStatus() == HMSConsts.STARTUP_STATUS_DONE) {
            while (apiRunnableList.size() > 0) {
                // remove(0) keeps first-in, first-out order; each call is posted to the UI thread,
                // so it runs later rather than inside this loop.
                thisActivity.runOnUiThread(apiRunnableList.remove(0));
            }
        }
    }

    /**
     * These return fixed configuration values to the script without involving the agent.
     */
    public static String doSdkGetAppId() {
        return HwSdkConfig.APP_ID;
    }

    public static String doSdkGetPayId() {
        return HwSdkConfig.PAY_ID;
    }
}

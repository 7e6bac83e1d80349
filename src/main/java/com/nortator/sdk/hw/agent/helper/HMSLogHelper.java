/*
 * Formats Huawei SDK exceptions and results as short key=value strings, and writes lines to the
 * Android log at info level under one tag.
 */
package com.nortator.sdk.hw.agent.helper;

import android.content.Intent;
import android.util.Log;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * @description: 华为服务日志，每个结果写成一行
 */
public class HMSLogHelper {
    /**
     * Every line goes under this tag, so filtering the log by it shows each SDK step.
     */
    private static final String TAG = "HMSAgent";

    public static void log(String text) {
        Log.i(TAG, text);
    }

    public static String formatApiException(ApiException e) {
        return "statusCode=" + e.getStatusCode() + ", message=" + e.getMessage();
    }

    /**
     * An IAP exception is an ApiException, so it gets the same status code and message form.
     */
    public static String formatIapApiException(IapApiException e) {
        return formatApiException(e);
    }

    public static String formatAppUpdateIntent(Intent intent) {
        // Prints the update info extra's string form, or "null" when the intent has no such extra.
        return "updatesdk_update_info=" + intent.getSerializableExtra("updatesdk_update_info");
    }

    public static String formatIsEnvReadyResult(IsEnvReadyResult result) {
        return "returnCode=" + result.getReturnCode();
    }

    public static String formatPurchaseIntentResult(PurchaseIntentResult result) {
        // A missing status counts as no resolution, giving hasResolution=false instead of failing.
        return "hasResolution=" + (result.getStatus() != null && result.getStatus().hasResolution());
    }

    public static String formatPurchaseResultInfo(PurchaseResultInfo info) {
        return "returnCode=" + info.getReturnCode() + ", inAppPurchaseData=" + info.getInAppPurchaseData()
                + ", inAppDataSignature=" + info.getInAppDataSignature() + ", signatureAlgorithm=" + info.getSignatureAlgorithm();
    }

    public static String formatConsumeOwnedPurchaseResult(ConsumeOwnedPurchaseResult result) {
        return "returnCode=" + result.getReturnCode();
    }

    public static String formatOwnedPurchasesResult(OwnedPurchasesResult result) {
        // A null result prints as the text "null" rather than throwing.
        if (result == null) {
            return "null";
        }
        return "inAppPurchaseDataList=" + result.getInAppPurchaseDataList() + ", inAppSignature=" + result.getInAppSignature()
                + ", signatureAlgorithm=" + result.getSignatureAlgorithm();
    }
}

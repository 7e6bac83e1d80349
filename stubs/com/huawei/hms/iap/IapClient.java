/*
 * Stand-in for HMS in-app purchases, which no reachable registry serves; billing is not rebuilt.
 * It answers unpaid: the checkout's result is read from what the host returned for it, and nothing
 * here makes a paid one; only the tests build it. A result with return code 0 and purchase data is
 * a payment the host took: the purchase is owned from then on, until it is consumed with its
 * purchase token.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {

    public static final String ACTION_CHECKOUT = "com.huawei.hms.iap.CHECKOUT";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";
    public static final String EXTRA_ALGORITHM = "signatureAlgorithm";

    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_NOT_OWNED = 60052;

    private static IapApiException envReadyFailure = null;
    private static final List<String> ownedData = new ArrayList<String>();
    private static final List<String> ownedSignatures = new ArrayList<String>();
    private static String signatureAlgorithm = null;

    /**
     * For tests: isEnvReady fails with this exception, or succeeds when it is null.
     */
    public static void setEnvReadyFailure(IapApiException failure) {
        envReadyFailure = failure;
    }

    /**
     * For tests: forgets every owned purchase.
     */
    public static void clearOwnedPurchases() {
        ownedData.clear();
        ownedSignatures.clear();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (envReadyFailure != null) {
            return Task.forException(envReadyFailure);
        }
        return Task.forResult(new IsEnvReadyResult(0));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent checkout = new Intent(ACTION_CHECKOUT)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(checkout)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RETURN_CODE)) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null, null);
        }
        PurchaseResultInfo info = new PurchaseResultInfo(data.getIntExtra(EXTRA_RETURN_CODE, ORDER_STATE_CANCEL),
                data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE),
                data.getStringExtra(EXTRA_ALGORITHM));
        if (info.getReturnCode() == 0 && info.getInAppPurchaseData() != null) {
            ownedData.add(info.getInAppPurchaseData());
            ownedSignatures.add(info.getInAppDataSignature());
            signatureAlgorithm = info.getSignatureAlgorithm();
        }
        return info;
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        for (int i = 0; i < ownedData.size(); i++) {
            if (purchaseToken(ownedData.get(i)).equals(req.getPurchaseToken())) {
                ownedData.remove(i);
                ownedSignatures.remove(i);
                return Task.forResult(new ConsumeOwnedPurchaseResult(0));
            }
        }
        return Task.forException(new IapApiException(ORDER_NOT_OWNED, "purchase not owned"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(new OwnedPurchasesResult(new ArrayList<String>(ownedData),
                new ArrayList<String>(ownedSignatures), signatureAlgorithm));
    }

    private static String purchaseToken(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }
}

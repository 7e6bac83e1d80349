/*
 * Wraps Huawei in-app purchases for a Cocos2d-x activity and reports every outcome through one
 * IHMSPayCallback. Each public step (pay, deliver, restore) first asks isEnvReady and runs its
 * work only when that succeeds. pay opens the checkout screen, whose result comes back through
 * onActivityResult. A successful checkout and each purchase found by the owned-purchase query go
 * down the same path: the purchase data is Base64-encoded and handed to onOrderPurchaseSuccess.
 * deliver consumes a purchase token and reports onOrderDeliverSuccess. The listeners call the
 * callback without a null check, so setCallback has to run before any of these steps.
 */
package com.nortator.sdk.hw.agent.api;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Base64;

import com.nortator.sdk.hw.agent.callback.IHMSPayCallback;
import com.nortator.sdk.hw.agent.consts.HMSConsts;
import com.nortator.sdk.hw.agent.helper.HMSLogHelper;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HMSPayApi {
    /**
     * Used to get a fresh IapClient on every request and as the host activity that launches the
     * checkout screen.
     */
    private Cocos2dxActivity thisActivity = null;

    /**
     * Null until setCallback runs; every success and failure report goes through it.
     */
    private IHMSPayCallback thisCallback = null;

    public HMSPayApi(Cocos2dxActivity activity) {
        thisActivity = activity;
    }

    public void setCallback(IHMSPayCallback callback) {
        thisCallback = callback;
    }

    /**
     * The checkout result comes back later through onActivityResult with
     * HMSConsts.REQ_CODE_PURCHASE, not through this call.
     */
    public void pay(final String productId, final int priceType, final String developerPayload) {
        // Both the readiness check and the request are asynchronous, so pay returns before
        // checkout even opens.
        doCheckEnvReady(new Runnable() {
            @Override
            public void run() {
                doCreatePurchaseIntent(productId, priceType, developerPayload);
            }
        });
    }

    /**
     * Consumes the purchase identified by the token. Only success is reported, as
     * onOrderDeliverSuccess with the same token; a failed consume is only logged.
     */
    public void deliver(final String purchaseToken) {
        doCheckEnvReady(new Runnable() {
            @Override
            public void run() {
                doConsumeOwnedPurchase(purchaseToken);
            }
        });
    }

    /**
     * Queries purchases the store still holds and reports each one as a new purchase through
     * onOrderPurchaseSuccess, so the caller has to cope with receiving a purchase again.
     */
    public void restore() {
        doCheckEnvReady(new Runnable() {
            @Override
            public void run() {
                doObtainOwnedPurchases();
            }
        });
    }

    /**
     * The activity must forward its results here. Only HMSConsts.REQ_CODE_PURCHASE, the code used
     * in doCreatePurchaseIntent, is handled, and nothing is parsed while no callback is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != thisCallback && requestCode == HMSConsts.REQ_CODE_PURCHASE) {
            // Results with other request codes fall through untouched, so the activity can forward
            // all of its results here.
            IapClient iapClient = Iap.getIapClient(thisActivity);
            // 解析支付结果
            PurchaseResultInfo purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data);
            HMSLogHelper.log("华为支付收银台结果：" + HMSLogHelper.formatPurchaseResultInfo(purchaseResultInfo));
            // A return code of 0 sends the data and signature on for reporting. The codes -1 and
            // 60051 start the owned-purchase query instead of reporting failure. Any other code,
            // such as a cancelled checkout, produces no callback.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    // 支付成功
                    doVerifyInAppPurchaseData(purchaseResultInfo.getInAppPurchaseData(),
                            purchaseResultInfo.getInAppDataSignature(), purchaseResultInfo.getSignatureAlgorithm());
                    break;
                case -1:
                case 60051:
                    // 支付失败或产品已拥有，补单查询
                    doObtainOwnedPurchases();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gate shared by all three public steps. onEnvReady runs inside the success listener, so the
     * wrapped request starts only after the check finishes; on failure the caller gets one generic
     * onFailure message and the step is dropped.
     */
    private void doCheckEnvReady(final Runnable onEnvReady) {
        IapClient iapClient = Iap.getIapClient(thisActivity);
        Task<IsEnvReadyResult> task = iapClient.isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                HMSLogHelper.log("华为支付检测服务成功：" + HMSLogHelper.formatIsEnvReadyResult(result));
                onEnvReady.run();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为支付检测服务失败：" + HMSLogHelper.formatIapApiException((IapApiException) e));
                thisCallback.onFailure("支付服务不可用，请稍后再试或联系运营商");
            }
        });
    }

    private void doCreatePurchaseIntent(String productId, int priceType, String developerPayload) {
        PurchaseIntentReq purchaseIntentReq = new PurchaseIntentReq();
        purchaseIntentReq.setProductId(productId);
        purchaseIntentReq.setPriceType(priceType);
        purchaseIntentReq.setDeveloperPayload(developerPayload);

        // The request carries the product, price type and developer payload exactly as the caller
        // passed them to pay.
        Task<PurchaseIntentResult> task = Iap.getIapClient(thisActivity).createPurchaseIntent(purchaseIntentReq);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                HMSLogHelper.log("华为支付发起购买成功：" + HMSLogHelper.formatPurchaseIntentResult(result));
                Status status = result.getStatus();
                // The checkout screen opens only when the returned status has a resolution;
                // otherwise success is logged and nothing else happens.
                if (status != null && status.hasResolution()) {
                    try {
                        // This request code is the one onActivityResult filters on, which is how
                        // the checkout result finds its way back.
                        status.startResolutionForResult(thisActivity, HMSConsts.REQ_CODE_PURCHASE);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为支付发起购买失败：" + HMSLogHelper.formatIapApiException((IapApiException) e));
                thisCallback.onFailure("购买失败，请稍后再试或联系运营商");
            }
        });
    }

    private void doConsumeOwnedPurchase(final String token) {
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(token);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(thisActivity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                HMSLogHelper.log("华为支付确认交易成功：" + HMSLogHelper.formatConsumeOwnedPurchaseResult(result));
                // The token is passed back unchanged so the caller can match the report to its
                // delivery request.
                thisCallback.onOrderDeliverSuccess(token);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为支付确认交易失败：" + HMSLogHelper.formatIapApiException((IapApiException) e));
            }
        });
    }

    private void doObtainOwnedPurchases() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Only owned purchases of price type 0 are queried, whatever priceType was passed to pay.
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(thisActivity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                HMSLogHelper.log("华为支付补单查询成功：" + HMSLogHelper.formatOwnedPurchasesResult(result));
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    // The data list and the signature list are paired by index: the i-th data goes
                    // with the i-th signature. One signature algorithm applies to the whole
                    // result.
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        String signAlgorithm  = result.getSignatureAlgorithm();
                        doVerifyInAppPurchaseData(inAppPurchaseData, inAppSignature, signAlgorithm);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为支付补单查询失败：" + HMSLogHelper.formatIapApiException((IapApiException) e));
            }
        });
    }

    private void doVerifyInAppPurchaseData(String data, String signature, String algorithm) {
        // The data's bytes in the platform default charset are Base64-encoded with NO_WRAP, so the
        // result has no line breaks; for example "{}" becomes "e30=". The signature and algorithm
        // are passed on unchanged.
        data = Base64.encodeToString(data.getBytes(),Base64.NO_WRAP);
        thisCallback.onOrderPurchaseSuccess(data, signature, algorithm);
    }
}

package com.nortator.sdk.hw.agent.callback;

/**
 * @description: 支付回调接口
 */
public interface IHMSPayCallback {
    /**
     * 支付成功
     */
    void onOrderPurchaseSuccess(String purchaseData, String signature, String displayData);

    /**
     * 发货成功（已确认交易）
     */
    void onOrderDeliverSuccess(String deliverData);

    /**
     * 支付异常
     * @param errorMsg
     */
    void onFailure(String errorMsg);
}

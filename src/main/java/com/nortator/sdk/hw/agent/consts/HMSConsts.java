/*
 * Shared integer constants: four startup states numbered 0 to 3, and the request codes for sign-in
 * and purchase.
 */
package com.nortator.sdk.hw.agent.consts;

/**
 * @description: 统一常量
 */
public class HMSConsts {
    public static final int STARTUP_STATUS_TO_DO = 0;
    public static final int STARTUP_STATUS_DOING = 1;
    public static final int STARTUP_STATUS_DONE = 2;
    public static final int STARTUP_STATUS_FAIL = 3;

    // 登录请求码
    public static final int REQ_CODE_SIGN_IN = 1000;

    // 支付请求码
    public static final int REQ_CODE_PURCHASE = 1001;
}

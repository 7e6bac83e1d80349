package com.nortator.sdk.hw.agent.callback;

/**
 * @description: 启动回调接口
 */
public interface IHMSStartupCallback {
    /**
     * 启动成功
     */
    void onSuccess();

    /**
     * 启动异常
     * @param errorMsg
     */
    void onFailure(String errorMsg);

    /**
     * 调用退出接口
     */
    void onExit();
}

package com.nortator.sdk.hw.agent.callback;

/**
 * @description: 登录回调接口
 */
public interface IHMSLoginCallback {
    /**
     * 登录成功
     * @param extraFlag 是否读到了实名信息
     */
    void onSuccess(String playerId, String playerLevel, String playerSSign, String ts, String openId,
                   String openIdSign, String accessToken, boolean realNameVerified,
                   boolean realNameUnderAge, boolean extraFlag);

    /**
     * 登录失败
     * @param errorMsg
     */
    void onFailure(String errorMsg);
}

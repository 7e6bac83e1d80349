/*
 * Runs Huawei game sign-in as a chain of asynchronous steps: login starts the sign-in screen,
 * onActivityResult parses its result, the current player is fetched, then its real-name info, and
 * the callback hears one outcome at the end. A failure in sign-in or in the player fetch reports
 * onFailure with a message for the user, while a failure in the extra-info step still reports
 * success. The callback must be set before the result arrives, since the chain starts only when
 * one is present.
 */
package com.nortator.sdk.hw.agent.api;

import android.content.Intent;

import com.nortator.sdk.hw.agent.callback.IHMSLoginCallback;
import com.nortator.sdk.hw.agent.consts.HMSConsts;
import com.nortator.sdk.hw.agent.helper.HMSLogHelper;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.Player;
import com.huawei.hms.jos.games.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Signs the player in to Huawei game services for a Cocos2d-x activity, then reads the player and
 * its real-name information.
 */
public class HMSLoginApi {
    /**
     * The activity starts the sign-in screen and is the context for the games client in the later
     * steps.
     */
    private Cocos2dxActivity thisActivity = null;

    private IHMSLoginCallback thisCallback = null;

    public HMSLoginApi(Cocos2dxActivity activity) {
        thisActivity = activity;
    }

    public void setCallback(IHMSLoginCallback callback) {
        thisCallback = callback;
    }

    /**
     * The sign-in result comes back later through onActivityResult with HMSConsts.REQ_CODE_SIGN_IN.
     */
    public void login() {
        Intent intent = AccountAuthManager.getService(thisActivity, AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).getSignInIntent();
        thisActivity.startActivityForResult(intent, HMSConsts.REQ_CODE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or ones arriving with no callback set, are ignored, so
        // every activity result can be passed here.
        if (null != thisCallback && requestCode == HMSConsts.REQ_CODE_SIGN_IN) {
            AccountAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
                @Override
                public void onSuccess(AuthAccount account) {
                    HMSLogHelper.log("华为帐号登录成功");
                    // The access token is carried through the next two steps so it is reported
                    // together with the player.
                    doGetCurrentPlayer(account.getAccessToken());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HMSLogHelper.log("华为帐号登录失败：" + HMSLogHelper.formatApiException((ApiException) e));
                    thisCallback.onFailure("登录失败，请稍后再试");
                }
            });
        }
    }

    private void doGetCurrentPlayer(final String accessToken) {
        Games.getPlayersClient(thisActivity).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                HMSLogHelper.log("华为获取玩家信息成功：playerId=" + player.getPlayerId());
                doGetPlayerExtraInfo(player, accessToken);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为获取玩家信息失败：" + HMSLogHelper.formatApiException((ApiException) e));
                thisCallback.onFailure("获取玩家信息失败，请稍后再试");
            }
        });
    }

    /**
     * Without the extra info the player still signs in, with extraFlag false.
     */
    private void doGetPlayerExtraInfo(final Player player, final String accessToken) {
        Games.getPlayersClient(thisActivity).getPlayerExtraInfo(null).addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo extraInfo) {
                HMSLogHelper.log("华为获取实名信息成功：isRealName=" + extraInfo.getIsRealName() + ", isAdult=" + extraInfo.getIsAdult());
                // The under-age flag is the inverse of isAdult: isRealName true and isAdult false
                // give realNameVerified true, realNameUnderAge true and extraFlag true.
                doLoginSuccess(player, accessToken, extraInfo.getIsRealName(), !extraInfo.getIsAdult(), true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HMSLogHelper.log("华为获取实名信息失败：" + HMSLogHelper.formatApiException((ApiException) e));
                doLoginSuccess(player, accessToken, false, false, false);
            }
        });
    }

    private void doLoginSuccess(Player player, String accessToken, boolean realNameVerified, boolean realNameUnderAge, boolean extraFlag) {
        // The level is passed as text, so a level of 7 becomes "7"; the other player fields go
        // through as given.
        thisCallback.onSuccess(player.getPlayerId(), String.valueOf(player.getLevel()), player.getPlayerSign(),
                player.getSignTs(), player.getOpenId(), player.getOpenIdSign(), accessToken,
                realNameVerified, realNameUnderAge, extraFlag);
    }
}

/*
 * Stand-in for HMS game services' players client, which no reachable registry serves: the player
 * and its extra info are those of the account that signed in last.
 */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        AuthAccount account = AccountAuthManager.getAuthResult();
        if (account == null) {
            return Task.forException(new ApiException(7018, "not signed in"));
        }
        return Task.forResult(account.getPlayer());
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        AuthAccount account = AccountAuthManager.getAuthResult();
        if (account == null || account.getPlayerExtraInfo() == null) {
            return Task.forException(new ApiException(7021, "no extra info"));
        }
        return Task.forResult(account.getPlayerExtraInfo());
    }
}

/*
 * Stand-in for HMS account sign-in's account, which no reachable registry serves. The host that
 * signs it in gives it the player that game services then report.
 */
package com.huawei.hms.support.account.result;

import com.huawei.hms.jos.games.Player;
import com.huawei.hms.jos.games.PlayerExtraInfo;

import java.io.Serializable;

public class AuthAccount implements Serializable {

    private final String accessToken;
    private final Player player;
    private final PlayerExtraInfo playerExtraInfo;

    public AuthAccount(String accessToken, Player player, PlayerExtraInfo playerExtraInfo) {
        this.accessToken = accessToken;
        this.player = player;
        this.playerExtraInfo = playerExtraInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerExtraInfo getPlayerExtraInfo() {
        return playerExtraInfo;
    }
}

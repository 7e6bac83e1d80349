/*
 * Stand-in for HMS game services' player, which no reachable registry serves.
 */
package com.huawei.hms.jos.games;

import java.io.Serializable;

public class Player implements Serializable {

    private final String playerId;
    private final int level;
    private final String playerSign;
    private final String signTs;
    private final String openId;
    private final String openIdSign;

    public Player(String playerId, int level, String playerSign, String signTs, String openId, String openIdSign) {
        this.playerId = playerId;
        this.level = level;
        this.playerSign = playerSign;
        this.signTs = signTs;
        this.openId = openId;
        this.openIdSign = openIdSign;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenIdSign() {
        return openIdSign;
    }
}

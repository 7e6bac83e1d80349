/*
 * Stand-in for HMS game services' player extra info, which no reachable registry serves.
 */
package com.huawei.hms.jos.games;

import java.io.Serializable;

public class PlayerExtraInfo implements Serializable {

    private final boolean isRealName;
    private final boolean isAdult;

    public PlayerExtraInfo(boolean isRealName, boolean isAdult) {
        this.isRealName = isRealName;
        this.isAdult = isAdult;
    }

    public boolean getIsRealName() {
        return isRealName;
    }

    public boolean getIsAdult() {
        return isAdult;
    }
}

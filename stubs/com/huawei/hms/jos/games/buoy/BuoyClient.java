/*
 * Stand-in for HMS game services' floating buoy, which no reachable registry serves: it only
 * remembers whether it is shown.
 */
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {

    private boolean shown = false;

    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }

    public boolean isFloatWindowShown() {
        return shown;
    }
}

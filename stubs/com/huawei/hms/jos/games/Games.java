/*
 * Stand-in for HMS game services' client factory, which no reachable registry serves. The buoy is
 * one for the whole app, as the host shows one.
 */
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.buoy.BuoyClient;

public class Games {

    private static final BuoyClient buoyClient = new BuoyClient();

    public static BuoyClient getBuoyClient(Activity activity) {
        return buoyClient;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}

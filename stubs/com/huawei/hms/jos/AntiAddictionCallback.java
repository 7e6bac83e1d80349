/*
 * Stand-in for HMS game services' anti-addiction callback, which no reachable registry serves.
 */
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}

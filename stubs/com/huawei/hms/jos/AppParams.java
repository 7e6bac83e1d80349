/*
 * Stand-in for HMS game services' init parameters, which no reachable registry serves.
 */
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {

    final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams authParams, AntiAddictionCallback callback) {
        this.antiAddictionCallback = callback;
    }
}

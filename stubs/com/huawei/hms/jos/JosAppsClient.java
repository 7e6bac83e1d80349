/*
 * Stand-in for HMS game services' init client, which no reachable registry serves. Game services
 * are not rebuilt: init succeeds, unless a test's own call sets a failing status code or
 * exception, and the host's anti-addiction exit is made by a test's own call.
 */
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

public class JosAppsClient {

    private static Exception initFailure = null;
    private static AntiAddictionCallback antiAddictionCallback = null;

    /**
     * For tests: 0 lets init succeed, any other code makes it fail with that status code.
     */
    public static void setInitStatusCode(int statusCode) {
        setInitFailure(statusCode == 0 ? null : new ApiException(statusCode, "init failed"));
    }

    /**
     * For tests: null lets init succeed, an exception makes it fail with that one.
     */
    public static void setInitFailure(Exception failure) {
        initFailure = failure;
    }

    /**
     * For tests: the host ends the game's play time, as the anti-addiction rules ask.
     */
    public static void exitForAntiAddiction() {
        antiAddictionCallback.onExit();
    }

    public Task<Void> init(AppParams appParams) {
        antiAddictionCallback = appParams.antiAddictionCallback;
        if (initFailure != null) {
            return Task.forException(initFailure);
        }
        return Task.forResult(null);
    }
}

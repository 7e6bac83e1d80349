/*
 * Stand-in for HMS in-app purchases' environment check result, which no reachable registry serves.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {

    private final int returnCode;

    public IsEnvReadyResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}

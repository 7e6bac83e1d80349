/*
 * Stand-in for HMS in-app purchases' consume result, which no reachable registry serves.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {

    private final int returnCode;

    public ConsumeOwnedPurchaseResult(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}

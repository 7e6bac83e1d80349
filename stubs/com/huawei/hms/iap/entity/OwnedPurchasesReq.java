/*
 * Stand-in for HMS in-app purchases' owned purchases query, which no reachable registry serves.
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}

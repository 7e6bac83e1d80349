/*
 * Stand-in for HMS in-app purchases' owned purchases, which no reachable registry serves: each
 * purchase's data paired by index with its signature.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {

    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;
    private final String signatureAlgorithm;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature, String signatureAlgorithm) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}

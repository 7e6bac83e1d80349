/*
 * Stand-in for HMS in-app purchases' exception, which no reachable registry serves.
 */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;

public class IapApiException extends ApiException {

    public IapApiException(int statusCode, String message) {
        super(statusCode, message);
    }
}

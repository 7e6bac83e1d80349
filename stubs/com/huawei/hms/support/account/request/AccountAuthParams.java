/*
 * Stand-in for HMS account sign-in parameters, which no reachable registry serves.
 */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}

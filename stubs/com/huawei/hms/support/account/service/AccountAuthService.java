/*
 * Stand-in for HMS account sign-in, which no reachable registry serves and which is not rebuilt:
 * the sign-in screen is an intent that the host (a test, the start example) answers.
 */
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {

    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}

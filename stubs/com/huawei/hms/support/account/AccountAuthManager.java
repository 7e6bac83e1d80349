/*
 * Stand-in for HMS account sign-in, which no reachable registry serves and which is not rebuilt.
 * The sign-in screen's result carries the account under EXTRA_ACCOUNT; a result without one is a
 * failed sign-in.
 */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {

    public static final String EXTRA_ACCOUNT = "com.huawei.hms.account.ACCOUNT";

    private static AuthAccount authResult = null;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        AuthAccount account = data == null ? null : (AuthAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Task.forException(new ApiException(2012, "sign-in cancelled"));
        }
        authResult = account;
        return Task.forResult(account);
    }

    public static AuthAccount getAuthResult() {
        return authResult;
    }
}

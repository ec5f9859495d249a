/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here), in memory: the sign-in
 * screen's result names the account chosen under AccountManager.KEY_ACCOUNT_NAME, and that account
 * stays the cached one until the client signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /**
     * No account chosen means the player cancelled the sign-in screen.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Task.forException(new ApiException(12501, "Sign in cancelled"));
        }
        lastSignedInAccount = new GoogleSignInAccount(name);
        return Task.forResult(lastSignedInAccount);
    }
}

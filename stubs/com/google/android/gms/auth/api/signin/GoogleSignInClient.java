/*
 * Stand-in for Google Sign-In's client (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Only a cached account succeeds; the real client may sign in silently.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedInAccount == null) {
            return Task.forException(new ApiException(4, "Sign in required"));
        }
        return Task.forResult(GoogleSignIn.lastSignedInAccount);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }
}

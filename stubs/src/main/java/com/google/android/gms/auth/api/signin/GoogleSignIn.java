/*
 * Stand-in for Google Sign-In (play-services-auth: a sign-in service, not rebuilt here). The
 * sign-in intent carries this device's stand-in account; the screen that receives it back reads
 * the account from it. No network is used.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Null when the intent is no sign-in answer (cancelled). */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra("id_token");
        return token == null ? null : new GoogleSignInAccount(token);
    }
}

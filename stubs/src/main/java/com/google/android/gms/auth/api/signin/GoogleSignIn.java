/*
 * Stand-in for Google Sign-In (play-services-auth: a sign-in service, not rebuilt here). The
 * sign-in intent carries this device's stand-in account token; the screen that receives it back
 * reads the token from it. No network is used. GoogleSignInOptions is the real one (from
 * play-services-base).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * The options are ignored here; the real client follows them, for example for an ID token.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The signed-in account's token; null when the intent is no sign-in answer (cancelled). */
    public static String getIdTokenFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra("id_token");
    }
}

/* Stand-in for Google Sign-In's client (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.priritro.standin.StandInAccount;

public class GoogleSignInClient {
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Context context;
    private boolean signedIn;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** The sign-in screen's answer: this device's stand-in account. */
    public Intent getSignInIntent() {
        // Marked signed in as soon as the intent is made; the real intent opens Google's account
        // picker.
        signedIn = true;
        return new Intent(ACTION).putExtra("id_token", StandInAccount.token(context, "google"));
    }

    public void signOut() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}

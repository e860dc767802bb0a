/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service: not rebuilt here, and the real SDK
 * calls Facebook's servers). logInWithReadPermissions signs in at once and hands the registered
 * callback this device's stand-in token.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.priritro.standin.StandInAccount;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private boolean loggedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Here the permissions are ignored and the callback runs before this call returns. The real
     * SDK opens Facebook's login and answers later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        loggedIn = true;
        if (callback != null) callback.onSuccess(new LoginResult(StandInAccount.token(activity, "facebook")));
    }

    public void logOut() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}

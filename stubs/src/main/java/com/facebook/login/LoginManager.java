/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service: not rebuilt here, and the real SDK
 * calls Facebook's servers as it starts). Holds the signed-in state only.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean loggedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}

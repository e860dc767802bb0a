/*
 * Stand-in for the Weibo SDK's authorization (a sign-in service, not served here): authorize
 * answers at once with this device's stand-in access token. No network is used.
 */
package com.sina.weibo.sdk.auth;

import android.app.Activity;

import com.priritro.standin.StandInAccount;

public class WbAuthHandler {
    private final Activity activity;

    public WbAuthHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(Listener listener) {
        listener.onSuccess(StandInAccount.token(activity, "weibo"));
    }

    public interface Listener {
        void onSuccess(String accessToken);
    }
}

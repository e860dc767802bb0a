/*
 * For the sign-in SDK stand-ins (Facebook, Google, WeChat, Weibo): the account token each of them
 * hands the app, one per provider and device. No network is used.
 */
package com.priritro.standin;

import android.content.Context;
import android.provider.Settings;

public final class StandInAccount {
    private StandInAccount() {
    }

    public static String token(Context context, String provider) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return provider + "-standin-" + (device != null ? device : context.getPackageName());
    }
}

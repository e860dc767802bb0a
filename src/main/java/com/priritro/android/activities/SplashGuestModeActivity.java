/*
 * Guest variant of the timed splash: it shows the guest splash layout and then opens the guest
 * home instead of the host home.
 */
package com.priritro.android.activities;

import android.content.Context;
import android.content.Intent;

import com.priritro.android.R;
import com.priritro.android.home.HomeActivity;

public class SplashGuestModeActivity extends SplashHostModeActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashGuestModeActivity.class);
    }

    @Override
    protected Intent getNextIntent() {
        return HomeActivity.Companion.createIntent(this);
    }

    @Override
    protected int getSplashLayoutId() {
        return R.layout.activity_splash_guest;
    }
}

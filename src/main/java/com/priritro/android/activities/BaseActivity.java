package com.priritro.android.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.analytics.tracking.AnalyticsTracker;

/**
 * Base of the app's screens: each is tracked under its screen name when it shows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getScreenName());
    }
}

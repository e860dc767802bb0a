package com.priritro.android.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.analytics.tracking.AnalyticsTracker;

/**
 * Base of the app's screens: each is tracked under its screen name when it shows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The name the screen is tracked under; null for none. */
    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    /** What back does; by default it closes the screen. */
    protected void onBackAction() {
        closeScreen();
    }

    /** How the screen closes on back; by default as the system does. */
    protected void closeScreen() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = getScreenName();
        if (screenName != null) AnalyticsTracker.trackScreen(this, screenName);
    }
}

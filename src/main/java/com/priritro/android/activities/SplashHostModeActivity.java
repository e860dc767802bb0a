/*
 * Timed splash: shows a layout for two seconds while started, then opens the next screen and
 * finishes. Subclasses swap the layout and the target through getSplashLayoutId and getNextIntent.
 */
package com.priritro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.R;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.home.HostHomeActivity;

public class SplashHostModeActivity extends AppCompatActivity {

    private final Handler handler = new Handler();
    /**
     * Runs on the main thread through the handler; it opens whatever getNextIntent returns and
     * then finishes the splash.
     */
    private final Runnable openNext = new Runnable() {

        @Override
        public void run() {
            startActivity(getNextIntent());
            finish();
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashHostModeActivity.class);
    }

    protected Intent getNextIntent() {
        return HostHomeActivity.Companion.createIntent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable method, so a subclass's layout is used here.
        setContentView(getSplashLayoutId());
        ActivityHelper.setup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The delay is in milliseconds: 2000 means two seconds after each start.
        handler.postDelayed(openNext, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A splash left before its time opens nothing; coming back to it starts the wait again.
        handler.removeCallbacks(openNext);
    }

    protected int getSplashLayoutId() {
        return R.layout.activity_splash_host;
    }
}

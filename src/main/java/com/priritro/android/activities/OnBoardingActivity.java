/*
 * Runs the onboarding screen: a looping video plays behind a pager of slides. The video starts
 * only once the TextureView reports a surface; each new surface gets a new MediaPlayer. The
 * adapter's login and subscribe callbacks start those screens for a result and hide the pager
 * while they are open. The result handler shows the pager again and closes this screen when the
 * user logged in or signed up. Whether this is the first launch decides whether the page indicator
 * is shown.
 */
package com.priritro.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.priritro.android.R;
import com.priritro.android.adapters.OnBoardingAdapter;
import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.connection.LoginActivity;
import com.priritro.android.connection.ConnectActivity;
import com.priritro.android.connection.SubscribeActivity;

import java.io.IOException;

public class OnBoardingActivity extends BaseActivity implements TextureView.SurfaceTextureListener, OnBoardingAdapter.OnBoardingListener {

    /**
     * Callers pass whether this is the first launch; onCreate reads the flag back with a default
     * of false.
     */
    public static Intent createIntent(Context context, boolean isFirstLaunch) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        intent.putExtra(IS_FIRST_LAUNCH, isFirstLaunch);
        return intent;
    }

    private static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";

    /**
     * Replaced in onSurfaceTextureAvailable and released and cleared in onDestroy, so null here
     * means the screen is gone.
     */
    private MediaPlayer mediaPlayer;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    private boolean isFirstLaunch;

    @Nullable
    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        isFirstLaunch = getIntent().getBooleanExtra(IS_FIRST_LAUNCH, false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextureView textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        // This first player only exists so that onSurfaceTextureAvailable and onDestroy find a
        // player to release.
        mediaPlayer = new MediaPlayer();

        viewPager = findViewById(R.id.viewPager);
        // The adapter gets the negation of the first-launch flag and this activity as its listener
        // for the login and subscribe callbacks.
        viewPager.setAdapter(new OnBoardingAdapter(this, !isFirstLaunch));

        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        if (!isFirstLaunch) indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubscribeClicked() {
        // Request code 43 marks the subscribe flow, 42 the login flow; onActivityResult treats
        // both the same way.
        startActivityForResult(SubscribeActivity.Companion.createIntent(this), 43);
        AnalyticsTracker.trackEvent(this, "SubscribeChoice");
        viewPager.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoginClicked() {
        startActivityForResult(LoginActivity.createIntent(this), 42);
        AnalyticsTracker.trackEvent(this, "Login");
        viewPager.setVisibility(View.INVISIBLE);
        indicator.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both flows restore the pager and, on a first launch only, the indicator, so cancelling
        // returns the user to the slides.
        switch (requestCode) {
            case 42:
            case 43:
                viewPager.setVisibility(View.VISIBLE);
                if (isFirstLaunch) indicator.setVisibility(View.VISIBLE);
                // Only a logged-in or signed-up result closes onboarding; any other code,
                // including a cancel, keeps it open.
                if (resultCode == ConnectActivity.Companion.getResultLoggedIn() || resultCode == ConnectActivity.Companion.getResultSignedUp()) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        try {
            // The player made in onCreate, or for an earlier surface, is released before its
            // replacement.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // Points at the raw video resource bundled in this app's package.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.onboarding_video);
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            // Preparation runs in the background; the listener starts playback once it finishes,
            // and setLooping makes the video repeat.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        } catch (IllegalArgumentException ex) {
            Log.d("OnBoardingActivity", ex.getMessage());
        } catch (SecurityException ex) {
            Log.d("OnBoardingActivity", ex.getMessage());
        } catch (IllegalStateException ex) {
            Log.d("OnBoardingActivity", ex.getMessage());
        } catch (IOException ex) {
            Log.d("OnBoardingActivity", ex.getMessage());
        } finally {
            // The player keeps its own reference to the surface.
            surface.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the framework release the texture; nothing here draws to it
        // afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}

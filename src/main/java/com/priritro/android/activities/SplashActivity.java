/*
 * Entry screen that loads init data in the background while a progress bar shows. It then hands
 * the data to SplashRouter with this activity as its listener. The router's callbacks either open
 * the host or guest home and finish, or simply finish. A failed load hides the progress bar and
 * logs the error, and the screen stays open.
 */
package com.priritro.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.R;
import com.priritro.android.errors.ErrorLogger;
import com.priritro.android.helpers.ActivityHelper;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.helpers.SplashRouter;
import com.priritro.android.home.HomeActivity;
import com.priritro.android.home.HostHomeActivity;
import com.priritro.android.models.Init;
import com.priritro.android.services.InitService;

import com.google.android.gms.tagmanager.ContainerHolder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity implements SplashRouter.SplashListener {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private static void openHome(Activity activity) {
        // Host mode opens the host home; otherwise the guest home opens in a new task. The splash
        // is finished once it has routed.
        boolean isHostMode = SessionHelper.isHostMode(activity);
        if (isHostMode) {
            Intent intent = HostHomeActivity.Companion.createIntent(activity);
            activity.startActivity(intent);
        } else {
            Intent intent = HomeActivity.createIntent(activity);
            // NEW_TASK is added only on the guest path; the host intent is started as created.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityHelper.setup(this);

        final Handler handler = new Handler();
        final long startTime = System.currentTimeMillis();
        // The load runs on the io scheduler and its result is delivered on the main thread,
        // because the callbacks touch views.
        InitService.loadInit()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<Pair<ContainerHolder, Init>>() {
                @Override public void onSuccess(Pair<ContainerHolder, Init> pair) {
                    Log.d(TAG, "onSuccess");
                    // If the user has already left the splash, the result is dropped and nothing
                    // navigates.
                    if (isFinishing()) return;

                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // This activity is passed both as the context and as the listener whose
                    // onNavigationRequired or onNavigationCancelled receives the outcome.
                    SplashRouter.handleInit(SplashActivity.this, SplashActivity.this, pair.second);
                }

                @Override public void onSubscribe(Disposable disposable) {
                    Log.d(TAG, "onSubscribe");
                }

                @Override public void onError(Throwable error) {
                    // On failure the progress bar is hidden but no navigation follows, so the user
                    // stays on this screen.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    ErrorLogger.log(SplashActivity.this, error.getMessage(), error);
                }
            });

        // The sticker view is always hidden on this screen.
        findViewById(R.id.huaweiPromoSticker).setVisibility(View.GONE);
    }

    @Override public void onNavigationRequired() {
        openHome(this);
    }

    @Override public void onNavigationCancelled() {
        finish();
    }
}

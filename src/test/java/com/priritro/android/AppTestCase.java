/*
 * Base for the Robolectric tests. Before each test it starts and resets ApiStandIn, clears the
 * application's session and currency, makes payments fail and runs Rx schedulers inline. After
 * each test it stops Koin and restores the Rx plugins. Its helpers give dates relative to today
 * and calendar month offsets, find and tap calendar cells, and run the main looper while waiting.
 */
package com.priritro.android;

import com.priritro.standin.ApiStandIn;
import com.stripe.android.StandInStripe;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import android.view.View;

import com.priritro.android.calendar.CustomCalendarView;
import com.priritro.android.calendar.DayView;

import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

/**
 * Robolectric boots PriritroApplication from the manifest for each test; the API stand-in runs on
 * 127.0.0.1, where base_url points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set anew in every startApi. Subclasses read its recorded data, such as push devices and
     * stored requests.
     */
    protected ApiStandIn api;

    @Before
    public void startApi() throws IOException {
        api = ApiStandIn.start();
        api.reset();
        // The Application keeps its session in static fields, which outlive a test.
        PriritroApplication.getInstance().clearUserData();
        PriritroApplication.getInstance().setCurrency(null);
        // Payments fail unless a test lets them succeed.
        StandInStripe.setSucceeds(false);
        // Rx work runs on the test's thread, so each call has answered when it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /** Logs the app in as a user of the stand-in's seed data. */
    protected static void logIn(String token) {
        PriritroApplication.getInstance().setSessionToken(token);
    }

    @After
    public void stopKoin() {
        // A new Application per test starts Koin again.
        GlobalContext.INSTANCE.stop();
        // Restores the default schedulers after the trampoline overrides made in startApi.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    protected static LocalDate day(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    protected static int monthIndex(LocalDate date) {
        // Counts whole months between the first of this month and the first of the date's month,
        // so the day within a month does not matter. From any day this month, a date on the 31st
        // of next month gives 1, and earlier months give negatives.
        return Months.monthsBetween(LocalDate.now().withDayOfMonth(1), date.withDayOfMonth(1)).getMonths();
    }



    /** The cell of a date in the shown month. */
    protected static DayView cell(CustomCalendarView calendar, LocalDate date) {
        // Tries the tags dayOfMonthText1 to dayOfMonthText42. A date can match more than one cell,
        // so only a visible cell whose parent has a click listener counts, and the first such cell
        // wins.
        for (int i = 1; i <= 42; i++) {
            DayView view = calendar.findViewWithTag("dayOfMonthText" + i);
            if (view.getVisibility() == View.VISIBLE && LocalDate.fromDateFields(view.getDate()).equals(date)
                    && ((View) view.getParent()).hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("No cell for " + date);
    }

    /**
     * Clicks the parent, the view that cell required to carry a click listener.
     */
    protected static void tap(CustomCalendarView calendar, LocalDate date) {
        ((View) cell(calendar, date).getParent()).performClick();
    }

    /** Waits (running the main looper) until the condition holds, for answers that come on the main thread. */
    protected static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper and then sleeping 20 ms, which is about 10
        // seconds plus check time. It returns false instead of throwing, so callers assert on the
        // result.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs what the main looper has queued (Rx main-thread deliveries). */
    protected static void idleMain() {
        // One pass over tasks already due on the main looper, without sleeping or waiting for new
        // ones.
        ShadowLooper.idleMainLooper();
    }
}

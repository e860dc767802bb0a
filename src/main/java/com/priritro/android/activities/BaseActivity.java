/*
 * Every screen is tracked each time it resumes, under the name from getScreenName, which by
 * default comes from getTrackingScreenName and so from the class's simple name. Back presses go
 * onBackPressed, then onBackAction, then closeScreen, then the system. A subclass can step in at
 * either hook. The deep-link helpers read only the intent that launched the screen.
 */
package com.priritro.android.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.priritro.android.analytics.tracking.AnalyticsTracker;
import com.priritro.android.event.search.GeoSearchEventsQuery;

/**
 * Base of the app's screens: each is tracked under its screen name when it shows.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The name the screen is tracked under; null for none. */
    protected String getScreenName() {
        // A subclass can override either hook to rename the screen, or override this one to return
        // null, which stops the screen being tracked.
        return getTrackingScreenName();
    }

    protected String getTrackingScreenName() {
        // Uses the runtime class, so each subclass gets its own name without overriding anything.
        return getClass().getSimpleName();
    }

    /** A search screen is tracked under its query's title. */
    protected String getQueryBasedTrackingScreenName(GeoSearchEventsQuery query) {
        // Example: a class SearchActivity showing a query titled "Paris" is tracked as
        // "SearchActivity:Paris".
        return getClass().getSimpleName() + ":" + query.getTitle();
    }

    /** The site's search address this screen shows; null for none. */
    protected String getSearchUrl() {
        return null;
    }

    /** True when a link (a VIEW intent with an address) opened the screen. */
    protected boolean isOpenedFromDeeplink() {
        // Both checks are needed: a VIEW intent that carries no data is not treated as a link.
        return Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null;
    }

    /** The query of the link that opened the screen. */
    protected String getDeeplinkQuery() {
        // Returns the part after "?" of the link, or null when no link opened the screen or the
        // link has no query.
        return isOpenedFromDeeplink() ? getIntent().getData().getQuery() : null;
    }

    /** What back does; by default it closes the screen. */
    protected void onBackAction() {
        closeScreen();
    }

    /** How the screen closes on back; by default as the system does. */
    protected void closeScreen() {
        // Calls the superclass directly, because calling onBackPressed here would loop back
        // through onBackAction.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Routes back through onBackAction so that a subclass can replace what back does and still
        // reach closeScreen.
        onBackAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = getScreenName();
        // Runs on every resume, so coming back to a screen tracks it again.
        if (screenName != null) AnalyticsTracker.trackScreen(this, screenName);
    }
}

/*
 * Adds the session's id in parentheses to each screen name before passing it to
 * AnalyticsTracker.trackScreen. Example: "Home" with id "s1" logs "Home (s1)", and before
 * setSessionId it logs "Home (null)".
 */
package com.priritro.android.analytics.events

import android.app.Activity
import com.priritro.android.analytics.tracking.AnalyticsTracker

/** Screens seen during an app session (the session's id goes with each). */
object EventTracker {
    private var sessionId: String? = null

    @JvmStatic
    fun setSessionId(id: String) {
        sessionId = id
    }

    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) = AnalyticsTracker.trackScreen(activity, "$screenName ($sessionId)")
}

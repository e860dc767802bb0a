/*
 * Started with startActivityForResult, so the caller's onActivityResult receives the screen's
 * result under REQUEST_CODE; the event day and the month offset travel as intent extras.
 */
package com.priritro.android.host.planning.update

import android.app.Activity
import android.content.Intent
import com.priritro.android.host.planning.EventDay

/**
 * Opens the edit availabilities screen for one event ("filter"), on a month offset from the
 * current one ("month"); its result comes back with REQUEST_CODE.
 */
object PlanningUpdateLauncher {
    const val REQUEST_CODE = 42

    @JvmStatic
    fun start(activity: Activity, eventDay: EventDay, month: Int) {
        val intent = Intent(activity, PlanningActivity::class.java)
            .putExtra("filter", eventDay)
            .putExtra("month", month)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }
}

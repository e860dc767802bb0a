/*
 * Remembers, for each destination, the day its notification was last sent. The day is stored as an
 * ISO date string keyed by the destination id, so a caller can compare it with today.
 */
package com.priritro.android.geofencing

import android.content.Context
import org.joda.time.LocalDate

/** When a destination's geofence notification was last sent (kept in the app's preferences). */
class GeofencingRecentSender(context: Context) {
    private val preferences = context.getSharedPreferences("geofencing_sent", Context.MODE_PRIVATE)

    /** Long ago for a destination never notified. */
    fun getLastSentDate(context: Context, destinationId: String): LocalDate =
        preferences.getString(destinationId, null)?.let { LocalDate.parse(it) } ?: LocalDate(0)

    /**
     * Stores today's date; apply writes it in the background, and a second mark on the same day
     * overwrites it.
     */
    fun markSent(destinationId: String) = preferences.edit().putString(destinationId, LocalDate().toString()).apply()
}

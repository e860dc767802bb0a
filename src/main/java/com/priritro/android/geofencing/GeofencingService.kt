/*
 * Handles geofence events delivered as intents on IntentService's worker thread. It turns entry
 * into a watched destination into a notification, at most once per mute period. Failed events and
 * every transition other than ENTER are logged and dropped. The first triggering geofence's
 * request id is then matched to a destination through GeofenceManager. GeofencingRecentSender
 * gives the date a notification was last sent for that destination id, and records each new send.
 * The mute length comes from the application's init data. The notification opens
 * SearchResultsActivity for the destination's search string, with that activity's parent stack
 * behind it.
 */
package com.priritro.android.geofencing

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.errors.ErrorLogger
import com.priritro.android.event.search.DeepLinkSearchQuery
import com.priritro.android.event.search.SearchResultsActivity
import org.joda.time.LocalDate

class GeofencingService : IntentService(GeofencingLog.tag()) {
    override fun onHandleIntent(intent: Intent?) {
        val geoEvent = GeofencingEvent.fromIntent(intent)
        if (geoEvent.hasError()) {
            // The error code is turned into a throwable only so ErrorLogger can record it; the
            // event is then ignored.
            val errorLog = GeofencingTriggerHandler.toThrowable(geoEvent.errorCode)
            ErrorLogger.log(errorLog)
            return
        }
        val transitionType = geoEvent.geofenceTransition
        // Only entries can produce a notification; exit and dwell events are logged and dropped.
        if (transitionType != Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.w(GeofencingLog.tag(), "Geofence transition type of no interest to us: $transitionType")
            return
        }
        val triggeredGeofences = geoEvent.triggeringGeofences
        val geoMessage = this.buildTriggerMessage(transitionType, triggeredGeofences)
        // If no destination matches the triggering id, only a warning is logged at the end.
        val destination = this.findDestination(triggeredGeofences)
        if (destination != null) {
            // The last-sent date is read before the send and marked after it. Keeping that order
            // is what makes repeat entries inside the mute window be skipped.
            val lastSentDate = GeofencingRecentSender(this).getLastSentDate(this, destination.id)

            val init = PriritroApplication.getInstanceOrThrow().getInit()
            val geofencing = if (init != null) init.geofencing else null
            // The mute period falls back to 2 days when the init data or its geofencing block is
            // missing.
            val daysToMute = if (geofencing != null) geofencing.mute_days else 2

            // Example with daysToMute 2 and today the 10th: the cutoff is the 8th. A last send on
            // the 7th lets a notification go out. A last send on the 8th or later only logs "too
            // recently".
            if (this.isOlderThan(lastSentDate, daysToMute)) {
                this.sendNotification(destination)
                GeofencingRecentSender(this).markSent(destination.id)

                Log.i(GeofencingLog.tag(), geoMessage)
                return
            }
            Log.i(GeofencingLog.tag(), "Geofence $geoMessage received too recently to send notification")
            return
        }
        Log.w(GeofencingLog.tag(), "Geofence destination not found!")
    }

    private fun buildTriggerMessage(transition: Int, trigger: List<Geofence>): String {
        val transitionName = transitionName(transition)
        val triggerIds = trigger.map { it.requestId }
        return "$transitionName: ${TextUtils.join(", ", triggerIds)}"
    }

    private fun findDestination(trigger: List<Geofence>): GeofencingDestination? {
        Log.d(GeofencingLog.tag(), "Number of geofences triggered: ${trigger.size}")
        // When several geofences trigger together, only the first is used. first() throws if the
        // list is empty.
        val requestId = trigger.first().requestId
        Log.d(GeofencingLog.tag(), "Id of the first geofence: $requestId")

        return GeofenceManager.findDestination(requestId)
    }

    private fun isOlderThan(date: LocalDate, days: Int): Boolean {
        // A date counts as old only if it is strictly earlier than today minus the given days; a
        // date equal to the cutoff counts as recent.
        return date.compareTo(LocalDate().minusDays(days)) < 0
    }

    private fun sendNotification(destination: GeofencingDestination) {
        val context = applicationContext
        val intent = SearchResultsActivity.createIntent(context, DeepLinkSearchQuery(destination.search))
        // The search string is passed to the query and also set as the intent's data URI, parsed
        // as given.
        intent.data = Uri.parse(destination.search)
        intent.action = Intent.ACTION_VIEW

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(SearchResultsActivity::class.java)
        stackBuilder.addNextIntent(intent)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras with this destination's.
        val notificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
        builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        builder.setContentTitle(destination.title)
        builder.setContentText(destination.content)
        builder.setContentIntent(notificationIntent)
        // Tapping removes the notification. It is posted below with id 0, so each new
        // geo-notification also replaces the one shown before it.
        builder.setAutoCancel(true)

        // Fire and forget
        (this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(0, builder.build())

        Log.i(GeofencingLog.tag(), "Sending geo-notification for ${destination.id}...")

        AnalyticsTracker.trackGeoNotification(this, destination.id)
    }

    /**
     * Only used to label log text. DWELL and any other value fall to UNKNOWN; in practice only
     * ENTER reaches buildTriggerMessage.
     */
    private fun transitionName(transition: Int): String {
        return when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Geofence ENTER"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Geofence EXIT"
            else -> "Geofence transition UNKNOWN"
        }
    }
}

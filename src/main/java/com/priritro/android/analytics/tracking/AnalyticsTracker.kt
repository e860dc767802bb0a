/*
 * Turns every tracking call into an event name logged in Intercom. The track overloads join the
 * name and the value with ":", and trackScreen adds the prefix "screen:". The other helpers only
 * build the name and the value and then call track. initialize and identifyUser decide how
 * Intercom registers the user.
 */
package com.priritro.android.analytics.tracking

import android.app.Activity
import android.content.Context
import com.priritro.android.data.ApiUtils
import io.intercom.android.sdk.Intercom
import java.util.Date
import io.intercom.android.sdk.UserAttributes

/**
 * The app's analytics, kept in Intercom: the user's identity and attributes.
 */
object AnalyticsTracker {
    /** A visitor who has not logged in is followed as an unidentified user. */
    @JvmStatic
    fun initialize() {
        // Skips registration when a user id is already set, so a user identified earlier stays
        // identified.
        if (Intercom.client().getUserId() == null) Intercom.client().registerUnidentifiedUser()
    }

    @JvmStatic
    fun identifyUser(userId: Long) {
        // The id is sent as its decimal string.
        Intercom.client().registerIdentifiedUser(userId.toString())
    }

    @JvmStatic
    fun updateUser(userAttributes: UserAttributes) {
        Intercom.client().updateUser(userAttributes)
    }

    @JvmStatic
    fun trackEvent(context: Context, name: String) {
        Intercom.client().logEvent(name)
    }

    @JvmStatic
    fun track(context: Context, name: String, value: String?) {
        // Example: name "Search" and value "pasta" log "Search:pasta"; a null value logs
        // "Search:null".
        Intercom.client().logEvent("$name:$value")
    }

    @JvmStatic
    fun trackEvent(context: Context, category: String, action: String, label: String?) = track(context, "$category:$action", label)

    @JvmStatic
    fun trackDeepLink(context: Context, query: String?) = track(context, "Deep link", query)

    @JvmStatic
    fun trackGeoNotification(context: Context, destinationId: String) = track(context, "Geo notification", destinationId)

    @JvmStatic
    fun trackSearch(context: Context, query: String?) = track(context, "Search", query)

    /** A value the user chose, kept with the user's events. */
    @JvmStatic
    fun saveString(context: Context, name: String, value: String) = track(context, name, value)

    @JvmStatic
    fun track(context: Context, name: String, value: Long) = track(context, name, value.toString())

    /** A search filter's chosen value. */
    @JvmStatic
    fun trackFilter(context: Context, filter: String, value: String?) = track(context, "Filter $filter", value)

    @JvmStatic
    fun formatDate(date: Date): String = ApiUtils.DATE_FORMAT.format(date)

    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) {
        // Example: "Home" is logged as "screen:Home".
        Intercom.client().logEvent("screen:$screenName")
    }
}

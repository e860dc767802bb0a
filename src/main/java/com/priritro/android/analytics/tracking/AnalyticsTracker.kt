package com.priritro.android.analytics.tracking

import android.app.Activity
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

/**
 * The app's analytics, kept in Intercom: the user's identity and attributes.
 */
object AnalyticsTracker {
    @JvmStatic
    fun identifyUser(userId: Long) {
        Intercom.client().registerIdentifiedUser(userId.toString())
    }

    @JvmStatic
    fun updateUser(userAttributes: UserAttributes) {
        Intercom.client().updateUser(userAttributes)
    }

    @JvmStatic
    fun trackScreen(activity: Activity, screenName: String) {
        Intercom.client().logEvent("screen:$screenName")
    }
}

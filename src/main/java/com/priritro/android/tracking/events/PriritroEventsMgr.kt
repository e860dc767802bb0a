/*
 * Sends one analytics event named after the sign-up method. With PRIRITRO the only constant, the
 * name is always SubscribePage:PRIRITRO.
 */
package com.priritro.android.tracking.events

import android.content.Context
import com.priritro.android.analytics.tracking.AnalyticsTracker

enum class SignUpMethod {
    PRIRITRO
}

/**
 * The sign-up funnel's analytics events.
 */
object PriritroEventsMgr {
    @JvmStatic
    fun trackScreenOnSubscribePage(context: Context, method: SignUpMethod) =
        AnalyticsTracker.trackEvent(context, "SubscribePage:${method.name}")
}

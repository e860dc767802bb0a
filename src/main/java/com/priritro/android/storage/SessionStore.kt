/*
 * Sets SessionHelper's started-after-sign-up flag to true, for the screens that read it next.
 */
package com.priritro.android.storage

import android.content.Context
import com.priritro.android.helpers.SessionHelper

/**
 * Session events kept for the next screens: after a sign-up the home shows the onboarding.
 */
object SessionStore {
    @JvmStatic
    fun onUserRegistered(context: Context) = SessionHelper.setStartedAfterSignUp(context, true)
}

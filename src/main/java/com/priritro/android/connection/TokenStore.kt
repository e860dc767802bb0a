package com.priritro.android.connection

import android.content.Context
import com.priritro.android.PriritroApplication

/**
 * Keeps the session token of a log-in: in the application, which persists it for its next start.
 */
object TokenStore {
    @JvmStatic
    fun saveToken(context: Context, token: String) {
        (context.applicationContext as PriritroApplication).setSessionToken(token)
    }
}

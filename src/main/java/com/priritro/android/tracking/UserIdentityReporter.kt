/*
 * Writes one info-level line under the UserIdentity tag; a null email prints as the text null.
 */
package com.priritro.android.tracking

import android.util.Log

/**
 * Names the logged-in user in the app's logs, so that later error reports can be traced to them.
 */
object UserIdentityReporter {
    fun report(id: Long, email: String?, name: String) {
        Log.i("UserIdentity", "user $id ($name, $email)")
    }
}

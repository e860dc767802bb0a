/*
 * Compares Init's latest Android version with the installed versionName. When Init names no
 * version, or the installed one is at least as new, the listener navigates at once. Otherwise a
 * dialog that cannot be dismissed opens the store page and then cancels navigation.
 */
package com.priritro.android.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.priritro.android.R
import com.priritro.android.models.Init

/**
 * Decides where the splash goes once Init has arrived: the home screen, unless Init asks for a newer
 * version of the app, which the user is sent to update (the splash then closes). Exactly one callback runs.
 */
object SplashRouter {
    interface SplashListener {
        fun onNavigationRequired()
        fun onNavigationCancelled()
    }

    @JvmStatic
    fun handleInit(activity: Activity, listener: SplashListener, init: Init) {
        val latest = init.appSettings?.latest_android_app_version
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        if (latest == null || !isNewer(latest, installed)) {
            listener.onNavigationRequired()
            return
        }
        // The dialog is not cancelable, so the update button is the only way on.
        AlertDialog.Builder(activity).setTitle(R.string.update_title).setMessage(R.string.update_message).setCancelable(false)
            .setPositiveButton(R.string.update_action) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                listener.onNavigationCancelled()
            }
            .show()
    }

    /** "3.1" is newer than "3.0.8"; missing parts count as 0. */
    @JvmStatic
    fun isNewer(version: String, than: String): Boolean {
        // Parts that are not numbers count as 0, so "2.x" equals "2.0".
        val a = version.split('.').map { it.toIntOrNull() ?: 0 }
        val b = than.split('.').map { it.toIntOrNull() ?: 0 }
        // Parts compare as numbers, not as text: "10.0" against "9.9" gives 10 minus 9, which is
        // positive, so the result is true.
        for (i in 0 until maxOf(a.size, b.size)) {
            val difference = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        // Equal versions, such as "3.0" and "3", do not count as newer.
        return false
    }
}

/*
 * Static helpers, callable from Java, that read any activity's launching intent to tell whether a
 * link opened it and which entity id the link names.
 */
package com.priritro.android.activities

import android.app.Activity
import android.content.Intent

/**
 * A screen that deep links open (a VIEW link whose last path segment is the entity's id).
 */
abstract class PriritroActivity : BaseActivity() {

    /**
     * Example for getEntityIdFromDeepLink: a last path segment of "123" gives 123, while a segment
     * that is not a number, a link with no path, or no data at all gives 0.
     */
    companion object {
        @JvmStatic
        fun isOpenedFromDeepLink(activity: Activity): Boolean =
            activity.intent.action == Intent.ACTION_VIEW && activity.intent.data != null

        /** The id at the end of the link's path; 0 when there is none. */
        @JvmStatic
        fun getEntityIdFromDeepLink(activity: Activity): Long =
            activity.intent.data?.lastPathSegment?.toLongOrNull() ?: 0
    }
}

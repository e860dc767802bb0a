/*
 * getScreenName returns Kotlin's non-null String, so an implementation cannot answer null.
 */
package com.priritro.android.tracking

/** A screen that screen tracking reports under a name. */
interface ScreenTrackable {
    fun getScreenName(): String
}

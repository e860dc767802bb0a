package com.priritro.android.helpers

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/**
 * Small helpers shared by the screens.
 */
object ActivityHelper {
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

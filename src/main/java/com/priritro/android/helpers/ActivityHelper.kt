package com.priritro.android.helpers

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Small helpers shared by the screens.
 */
object ActivityHelper {
    /** An error the user must acknowledge. */
    @JvmStatic
    fun showErrorDialog(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** A passing error message. */
    @JvmStatic
    fun showErrorMessage(activity: Activity, title: String, message: String) {
        Toast.makeText(activity, "$title $message", Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}

package com.priritro.android.errors

import android.content.Context
import android.util.Log

/**
 * Logs errors that the screens catch.
 */
object ErrorLogger {
    private const val TAG = "Priritro"

    @JvmStatic
    fun log(message: String?, error: Throwable) {
        Log.e(TAG, message ?: error.toString(), error)
    }
}

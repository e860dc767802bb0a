/*
 * Writes errors to the Android log at error level under one tag; every overload ends in Log.e, and
 * a null message falls back to the throwable's toString.
 */
package com.priritro.android.errors

import android.content.Context
import android.util.Log

/**
 * Logs errors that the screens catch.
 */
object ErrorLogger {
    private const val TAG = "Priritro"

    @JvmStatic
    fun log(context: Context, message: String?, error: Throwable) = log(message, error)

    @JvmStatic
    fun log(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun log(error: Throwable) = log(error.message, error)

    @JvmStatic
    fun log(message: String?, error: Throwable) {
        Log.e(TAG, message ?: error.toString(), error)
    }
}

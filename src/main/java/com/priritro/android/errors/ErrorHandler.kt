/*
 * Logs an error and shows a long toast whose message depends on the error's type: a network
 * failure, an HTTP error carrying the server's text, or anything else.
 */
package com.priritro.android.errors

import android.content.Context
import android.widget.Toast
import com.google.gson.JsonParser
import com.priritro.android.R
import retrofit2.HttpException
import java.io.IOException

/**
 * Tells the user that an action failed: the server's own message where it gave one.
 */
object ErrorHandler {
    @JvmStatic
    fun handle(context: Context, error: Throwable?) {
        error?.let { ErrorLogger.log(it.message, it) }
        Toast.makeText(context, message(context, error), Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun message(context: Context, error: Throwable?): String = when (error) {
        is IOException -> context.getString(R.string.network_error)
        is HttpException -> serverMessage(error) ?: context.getString(R.string.unexpected_error)
        else -> context.getString(R.string.unexpected_error)
    }

    private fun serverMessage(error: HttpException): String? = try {
        // Reads the "error" field of a JSON body such as {"error": "Date full"}; a body that is
        // missing, not JSON, not an object, or has a null field throws a RuntimeException and
        // gives null.
        JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject.get("error")?.asString
    } catch (e: RuntimeException) {
        null
    }
}

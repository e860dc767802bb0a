/*
 * Holds a failed request's cause, code and optional message. defaultErrorMessage maps timeouts or
 * unknown hosts to the network error string and anything else, including null, to the parsing
 * error string.
 */
package com.priritro.android.common.models

import com.priritro.android.R
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class NetworkError(var throwable: Throwable? = null, val errorCode: Int, val errorMessage: String? = null) {

    fun defaultErrorMessage(): Int {
        return if (throwable is SocketTimeoutException || throwable is UnknownHostException) {
            R.string.network_error
        } else R.string.parsing_error
    }

}

/*
 * Pairs an optional result of type T with an optional NetworkError.
 */
package com.priritro.android.common.models

class ResponseWrapper<T>(val result: T? = null, val error: NetworkError? = null)

/*
 * Holds one address part: long name, short name and a list of type strings, all nullable.
 */
package com.priritro.android.models

import androidx.annotation.Keep

@Keep
data class AddressComponent(
    val long_name: String?,
    val short_name: String?,
    val types: List<String>?
)

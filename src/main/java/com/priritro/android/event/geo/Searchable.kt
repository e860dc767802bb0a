/*
 * Id, title and type must be passed; subtitle and highlight default null.
 */
package com.priritro.android.event.geo

import androidx.annotation.Keep

@Keep
data class Searchable(
    val id: String?,
    val title: String?,
    val subtitle: String? = null,
    val highlight: Highlight? = null,
    val type: String?
)

/*
 * Pairs an optional title with an optional Searchable; both default to null.
 */
package com.priritro.android.event.geo

import androidx.annotation.Keep

@Keep
data class SearchItem(
    val title: String? = null,
    val item: Searchable? = null
)

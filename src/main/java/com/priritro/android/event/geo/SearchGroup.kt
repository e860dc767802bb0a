/*
 * A titled, mutable list of Searchable items, shown as one result section.
 */
package com.priritro.android.event.geo

import androidx.annotation.Keep

@Keep
data class SearchGroup(val localized_title: String, val items: MutableList<Searchable>)

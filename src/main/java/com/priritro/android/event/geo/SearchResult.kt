/*
 * Wraps a possibly null list of SearchGroup values as one result.
 */
package com.priritro.android.event.geo

import androidx.annotation.Keep

@Keep
data class SearchResult(val results: List<SearchGroup>?)

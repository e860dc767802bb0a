/*
 * Holds one place search result. Only place_id has no default, so every caller must pass it.
 */
package com.priritro.android.models

import androidx.annotation.Keep

@Keep
data class GooglePlaceSearchResult(
        val description: String? = null,
        val place_id: String?,
        val formatted_address: String? = null,
        val address_components: List<AddressComponent>? = null,
        val geometry: Geometry? = null
)

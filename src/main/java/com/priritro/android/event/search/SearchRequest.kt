/*
 * Carries the parameters of one search request, with Gson mapping each field to the short key
 * named in its SerializedName, such as q for query and pid for gpid. Only offset and size are
 * non-null, defaulting to 0 and 20. Every other field is nullable and defaults to null, and Gson
 * by default leaves null fields out of the JSON it writes. The secondary constructor sets only the
 * query and the four corner coordinates taken from a map's LatLngBounds, and leaves everything
 * else at its default.
 */
package com.priritro.android.event.search

import androidx.annotation.Keep
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.annotations.SerializedName

/**
 * Keep stops the code shrinker from removing the class or its members, so Gson can still reach
 * them by reflection. The northeast and southwest pairs bound a rectangle together: nelat 48.9 and
 * swlat 48.8 span a tenth of a degree of latitude.
 */
@Keep
data class SearchRequest(
    @SerializedName("q")
    val query: String? = null,
    @SerializedName("pid")
    val gpid: String? = null,
    @SerializedName("priceMin")
    val priceMin: Int? = null,
    @SerializedName("priceMax")
    val priceMax: Int? = null,
    @SerializedName("start")
    val start: String? = null,
    @SerializedName("end")
    val end: String? = null,
    @SerializedName("seats")
    val seats: Int? = null,
    @SerializedName("mealtypes")
    val mealtypes: List<String>? = null,
    @SerializedName("diets")
    val diets: List<String>? = null,
    @SerializedName("amenities")
    val amenities: List<String>? = null,
    @SerializedName("languages")
    val languages: List<String>? = null,
    @SerializedName("foods")
    val foods: List<String>? = null,
    @SerializedName("offset")
    val offset: Int = 0,
    @SerializedName("size")
    val size: Int = 20,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("lat")
    val lat: Double? = null,
    @SerializedName("lng")
    val lng: Double? = null,
    @SerializedName("nelat")
    val nelat: Double? = null,
    @SerializedName("nelng")
    val nelng: Double? = null,
    @SerializedName("swlat")
    val swlat: Double? = null,
    @SerializedName("swlng")
    val swlng: Double? = null,
    @SerializedName("privatizable")
    val privatizable: Boolean? = null,

    @SerializedName("includeEventIds")
    val includeEventIds: List<Long>? = null,
    @SerializedName("excludeEventIds")
    val excludeEventIds: List<Long>? = null,
    @SerializedName("includeDestination")
    val includeDestination: Boolean? = null,
    @SerializedName("includePlaylists")
    val includePlaylists: Boolean? = null,
    @SerializedName("status")
    val status: String? = null
) {
    /** The events of a map's area, for the searched text. */
    constructor(query: String?, bounds: LatLngBounds) : this(query = query, nelat = bounds.northeast.latitude,
            nelng = bounds.northeast.longitude, swlat = bounds.southwest.latitude, swlng = bounds.southwest.longitude)
}

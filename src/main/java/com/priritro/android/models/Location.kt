/*
 * Holds a lat and lng pair; neither can be null.
 */
package com.priritro.android.models

import androidx.annotation.Keep

@Keep
data class Location(val lat: Double,
                    val lng: Double) {
}

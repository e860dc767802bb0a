/*
 * Wraps a nullable Location for a place's geometry.
 */
package com.priritro.android.models

import androidx.annotation.Keep

@Keep
data class Geometry(val location: Location?)

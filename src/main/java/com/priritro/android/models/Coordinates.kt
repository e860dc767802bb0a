/*
 * Both coordinates default to 0.0; because every parameter has a default, Gson keeps those values
 * for missing fields.
 */
package com.priritro.android.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Coordinates(
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0
) : Parcelable

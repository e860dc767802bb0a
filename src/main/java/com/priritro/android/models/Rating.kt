package com.priritro.android.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A user's average review score and the number of reviews behind it. */
@Keep
@Parcelize
data class Rating(
    @SerializedName("average") val average: Float = 0f,
    @SerializedName("count") val count: Int = 0
) : Parcelable

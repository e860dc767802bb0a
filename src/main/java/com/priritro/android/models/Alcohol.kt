/*
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps the defaults
 * for missing fields.
 */
package com.priritro.android.models

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Alcohol(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = ""
) : Parcelable

/*
 * Gson maps the event_id, request_id and date JSON keys onto these fields, and Parcelize lets the
 * object travel inside Android bundles.
 */
package com.priritro.android.booking

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InviteBody(
    @SerializedName("event_id")
    @Expose
    val eventId: Long,
    @SerializedName("request_id")
    @Expose
    val requestId: Long? = null,
    @SerializedName("date")
    @Expose
    val date: String?): Parcelable

/*
 * Holds the Invite found under the JSON key invite, and is Parcelable for Android bundles.
 */
package com.priritro.android.booking

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InviteResponse(
    @SerializedName("invite")
    @Expose
    val invite: Invite
): Parcelable

package com.priritro.android.user

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class UserStats(
        @SerializedName("guest") @Expose val guest: StatUnreadCountConversation? = null,
        @SerializedName("host") @Expose val host: StatUnreadCountConversation? = null
) : Parcelable {
    /**
     * Each field is preceded by a 1/0 presence flag. createFromParcel must read flag and body in
     * this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (guest != null) {
            dest.writeInt(1)
            guest.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
        if (host != null) {
            dest.writeInt(1)
            host.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UserStats> {
        override fun createFromParcel(source: Parcel): UserStats {
            // A zero flag means no body follows, so the next int read is the host flag.
            val guest = if (source.readInt() == 0) null else StatUnreadCountConversation.CREATOR.createFromParcel(source);
            val host = if (source.readInt() == 0) null else StatUnreadCountConversation.CREATOR.createFromParcel(source);
            return UserStats(guest, host)
        }

        override fun newArray(size: Int) = arrayOfNulls<UserStats>(size)
    }
}

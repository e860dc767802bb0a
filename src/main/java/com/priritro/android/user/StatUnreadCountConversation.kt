package com.priritro.android.user

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class StatUnreadCountConversation(
        @SerializedName("unread_conversations") @Expose val unreadConversations: Int
) : Parcelable {

    /**
     * Writes exactly one int. createFromParcel reads it back, and UserStats relies on this fixed
     * layout.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.unreadConversations)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StatUnreadCountConversation> {
        override fun createFromParcel(source: Parcel) = StatUnreadCountConversation(source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<StatUnreadCountConversation>(size)
    }
}

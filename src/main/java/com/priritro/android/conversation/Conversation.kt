/*
 * Models a message thread between two users that Gson fills from JSON and that Android components
 * pass to each other through a Parcel. The accessor methods read the latest reply, the booking or
 * request, and the replies list to produce display text, statuses and read state, falling back to
 * an empty string, zero or null when data is missing. writeToParcel and ConversationCreator must
 * stay in lockstep. Bookings, request, event, lastReply and replies are each preceded by a 1/0
 * presence int, and the creator reads the same values in the same order to rebuild the constructor
 * arguments.
 */
package com.priritro.android.conversation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.booking.BookingLight
import com.priritro.android.booking.RequestData
import com.priritro.android.event.EventLight
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.helpers.creatorOf
import com.priritro.android.user.UserLight

/**
 * Conversation.kt
 *
 * Defines a conversation object
 */
@Keep
data class Conversation(
        @Expose @SerializedName("id") val id: Long,
        @Expose @SerializedName("sender") val sender: UserLight? = null,
        @Expose @SerializedName("recipient") val recipient: UserLight? = null,
        @Expose @SerializedName("bookings") var bookings: List<BookingLight>? = null,
        @Expose @SerializedName("request") val request: RequestData? = null,
        @Expose @SerializedName("title") val title: String? = null,
        @Expose @SerializedName("event") val event: EventLight? = null,
        @Expose @SerializedName("read") val read: Boolean = false,
        @Expose @SerializedName("last_reply") val lastReply: Reply? = null,
        @Expose @SerializedName("replies") val replies: ArrayList<Reply>? = ArrayList()
): Parcelable {

    /**
     * Latest booking of the conversation; one set here (just changed) wins over the list
     */
    var booking: BookingLight? = null
        get() = field ?: bookings?.lastOrNull()

    /**
     * Add a new message to the conversation
     */
    fun addMessage(message: Reply) {
        // When replies is null the message is dropped, so getMessage and getMessagesNumber will
        // not see it.
        replies?.add(message)
    }

    /**
     * Get interlocutor
     */
    fun getInterlocutor(context: Context): UserLight? {
        // The session user's id is compared with the sender's: on a match the recipient is
        // returned, otherwise the sender, so a null sender yields null, as does having no
        // logged-in user.
        val user = SessionHelper.getUser(context)
        val interlocutor = if (user != null) {
            if (sender != null && user.id == sender.id) recipient else sender
        } else {
            null
        }
        return interlocutor
    }

    /**
     * Get last message received
     */
    fun getLastMessage(): String {
        val lastMessage = lastReply?.body
        // A missing lastReply or a null body both give an empty string.
        return if (lastMessage != null) lastMessage else ""
    }

    /**
     * Get message at [position]
     */
    fun getMessage(position: Int): Reply? {
        // A null list or an out-of-range position, negative included, returns null instead of
        // throwing.
        return replies?.getOrNull(position)
    }

    /**
     * Get number of messages in the conversation
     */
    fun getMessagesNumber(): Int {
        // A null replies list counts as zero messages.
        return if (replies != null) replies.size else 0
    }

    /**
     * Get the translated status of the current conversation (linked to a booking or a request)
     */
    fun getStatusTranslated(context: Context): String {
        // The booking getter prefers a booking set explicitly, then the last element of bookings;
        // only when neither exists is the request's status used, and any null along the way ends
        // in an empty string.
        return if (booking != null) booking?.getStatusTranslated(context) ?: "" else request?.getStatusTranslated(context) ?: ""
    }

    /**
     * Get the current status of the conversation
     */
    fun getStatus(): String {
        // Example: with no booking, a request whose status is null but whose type is set returns
        // the type's enum name; with neither, the result is empty.
        return if (booking != null) booking?.status ?: "" else request?.getStatus()?.name ?: request?.getType()?.name ?: ""
    }

    /**
     * Get last update date of the conversation
     */
    fun getUpdatedDate(context: Context): String {
        return lastReply?.getUpdatedAt(context) ?: ""
    }

    /**
     * Whether the last received reply has been read
     */
    fun isRead(currentUser: UserLight?): Boolean {
        return if (lastReply != null && lastReply.read != true) {
            // No last reply, or one with read equal to true, gives true; otherwise (false or null)
            // it counts as read only when currentUser sent that reply, compared by id, and a null
            // user or senderId gives false.
            currentUser != null && lastReply.senderId != null && lastReply.senderId == currentUser.id
        } else {
            true
        }
    }

    /**
     * Whether the conversation is flagged as unread
     */
    fun lastMessageHasNotBeenRead(): Boolean? {
        // This reads the conversation-level read flag, not lastReply; the result is never null
        // despite the nullable return type.
        return !read
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field order here is the wire format read back by createFromParcel, so any change must be
        // mirrored there.
        dest.writeLong(id)
        dest.writeParcelable(sender, flags)
        dest.writeParcelable(recipient, flags)

        // A presence int of 1 is followed by the size and then each booking; 0 alone stands for a
        // null list, which keeps null distinct from empty.
        if (bookings != null) {
            dest.writeInt(1)
            dest.writeInt(bookings!!.size)

            for (booking in bookings!!) {
                // Bookings are written inline without a class name, matching BookingLight.CREATOR
                // on the read side.
                booking.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

        if (request != null) {
            dest.writeInt(1)
            request.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(title)

        if (event != null) {
            dest.writeInt(1)
            event.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // read is stored as an int, 1 for true and 0 for false.
        dest.writeInt(if (read) 1 else 0)
        if (lastReply != null) {
            dest.writeInt(1)
            lastReply.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        if (replies != null) {
            dest.writeInt(1)
            dest.writeInt(replies.size)

            for (reply in replies) {
                reply.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Rebuilds a Conversation from the sequence of values written by writeToParcel.
     */
    class ConversationCreator : Parcelable.Creator<Conversation> {
        override fun createFromParcel(parcel: Parcel): Conversation {
            val id = parcel.readLong()
            // readParcelable pairs with writeParcelable, which records the class name, so a class
            // loader is needed to resolve UserLight.
            val sender = parcel.readParcelable<UserLight>(Conversation::class.java.classLoader)
            val recipient = parcel.readParcelable<UserLight>(Conversation::class.java.classLoader)
            var bookings: ArrayList<BookingLight>? = null
            if (parcel.readInt() != 0) {

                val size = parcel.readInt()
                bookings = ArrayList<BookingLight>(size)
                var remaining = size

                // The loop counts down from the written size; a size of 0 gives an empty, non-null
                // list.
                while (remaining != 0) {
                    bookings.add(BookingLight.CREATOR.createFromParcel(parcel))
                    --remaining
                }
            }

            var request: RequestData? = null
            if (parcel.readInt() != 0) {
                // RequestData's creator comes from the creatorOf helper instead of a CREATOR
                // field.
                request = creatorOf<RequestData>().createFromParcel(parcel)
            }

            val title = parcel.readString()
            var event: EventLight? = null

            if (parcel.readInt() != 0) {
                event = EventLight.CREATOR.createFromParcel(parcel)
            }

            val read = parcel.readInt() != 0
            var lastReply: Reply? = null

            if (parcel.readInt() != 0) {
                lastReply = Reply.CREATOR.createFromParcel(parcel)
            }

            var replies: ArrayList<Reply>? = null

            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                replies = ArrayList(size)
                var remaining = size

                while (remaining != 0) {
                    replies.add(Reply.CREATOR.createFromParcel(parcel))
                    --remaining
                }
            }

            // The booking set through the booking property is not parcelled, so on a restored copy
            // it starts null and resolves to the last element of bookings.
            return Conversation(id, sender, recipient, bookings, request, title, event, read, lastReply, replies)
        }

        override fun newArray(size: Int): Array<Conversation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Conversation> = ConversationCreator()
    }
}

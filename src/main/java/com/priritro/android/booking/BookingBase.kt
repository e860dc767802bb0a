package com.priritro.android.booking

import com.priritro.android.models.BookingPayment
import com.priritro.android.models.Place
import com.priritro.android.user.UserLight

/**
 * The fields that BookingLight and BookingEvent share, and the status rules read from `status`.
 */
abstract class BookingBase {
    abstract val id: Long
    abstract val date: String?
    abstract val status: String?
    abstract val seats: Int
    abstract val eventId: Long
    abstract val placeId: Long
    abstract val conversationId: Long
    abstract val createdAt: String?
    abstract val updatedAt: String?
    abstract val user: UserLight?
    abstract var hostAlreadyLeftReview: Boolean
    abstract var guestAlreadyLeftReview: Boolean
    abstract val place: Place?
    abstract val beginsAt: String?
    abstract val endsAt: String?
    abstract val additionalInfo: String?
    abstract val occasion: String?
    abstract val payment: BookingPayment?
    abstract val groupStatus: String?

    var dateFormatted: String? = null

    /** Waiting for the host's confirmation or for the payment. */
    val isPending: Boolean
        get() = status == STATUS_PENDING || status == STATUS_PENDING_PAYMENT

    val isSuccessful: Boolean
        get() = status == STATUS_CONFIRMED

    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_PENDING_PAYMENT = "pending_payment"
        const val STATUS_CONFIRMED = "confirmed"
    }
}

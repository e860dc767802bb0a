/*
 * Holds the fields that every booking type exposes, plus status rules read from the raw status
 * string. isPending groups "demanded" with the two statuses that wait for payment, and
 * isSuccessful groups "confirmed" with "passed". getStatusTranslated maps each status to a string
 * resource and gives null for any other value. dateFormatted is a plain field that callers fill
 * and read themselves.
 */
package com.priritro.android.booking

import android.content.Context
import com.priritro.android.R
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

    /** Asked by the guest, or accepted and waiting for the payment. */
    val isPending: Boolean
        get() = status == STATUS_DEMANDED || isPendingPayment()

    /**
     * Example: "passed" is successful and not pending, while "canceled_by_host" is neither.
     */
    val isSuccessful: Boolean
        get() = status == STATUS_CONFIRMED || status == STATUS_PASSED

    /**
     * Example: "schedule" and "request_information" both wait for payment, so isPending is also
     * true for them.
     */
    fun isPendingPayment(): Boolean = status == STATUS_REQUEST_INFORMATION || status == STATUS_SCHEDULE

    /**
     * A null status, or one that matches none of the constants, gives null, so callers must handle
     * a missing label.
     */
    fun getStatusTranslated(context: Context): String? = when {
        status == STATUS_DEMANDED -> context.getString(R.string.booking_host_status_waiting_confirm)
        isPendingPayment() -> context.getString(R.string.booking_status_pending_payment)
        status == STATUS_CONFIRMED -> context.getString(R.string.booking_status_confirmed)
        status == STATUS_PASSED -> context.getString(R.string.booking_status_passed)
        status == STATUS_CANCELED_BY_GUEST -> context.getString(R.string.booking_status_canceled_by_guest)
        status == STATUS_CANCELED_BY_HOST -> context.getString(R.string.booking_status_canceled_by_host)
        else -> null
    }

    companion object {
        /**
         * Compared with ==, so a status matches only when its case and spelling are exactly the
         * same.
         */
        const val STATUS_DEMANDED = "demanded"
        const val STATUS_CONFIRMED = "confirmed"
        const val STATUS_PASSED = "passed"
        const val STATUS_REQUEST_INFORMATION = "request_information"
        const val STATUS_SCHEDULE = "schedule"
        const val STATUS_CANCELED_BY_GUEST = "canceled_by_guest"
        const val STATUS_CANCELED_BY_HOST = "canceled_by_host"
    }
}

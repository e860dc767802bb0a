/*
 * createBooking normalizes the phone, stores the request and branches. Google Pay goes to the
 * activity's Google Pay sheet, and any other type saves the booking at once. A saved booking that
 * returns a client secret goes to the activity's payment authentication, and confirmBooking
 * confirms it afterwards. Otherwise, or after confirmation, openConversation clears the stored
 * request and replaces the payment screen with the booking's conversation. The activity is held
 * weakly and looked up again when a result arrives.
 */
package com.priritro.android.payment

import android.app.Activity
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.priritro.android.PriritroApplication
import com.priritro.android.R
import com.priritro.android.booking.BookingLight
import com.priritro.android.booking.BookingRequest
import com.priritro.android.booking.BookingService
import com.priritro.android.conversation.Conversation
import com.priritro.android.conversation.detail.ConversationGuestActivity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.user.UserService
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * Books and pays: saves the booking (POST, or PUT for an existing one), runs the Google Pay or the
 * card authentication step the payment needs, and opens the booking's conversation. The booking
 * request in progress is kept in PriritroApplication.bookingRequest for the Alipay return.
 */
class PaymentPresenter(private val viewWeakRef: WeakReference<out Activity>) {
    private val phoneUtil = PhoneNumberUtil.getInstance()

    /** Whether the number is a valid phone number of the country (ISO code). */
    fun validatePhone(phone: String, countryIso: String): Boolean = try {
        phoneUtil.isValidNumber(phoneUtil.parse(phone, countryIso))
    } catch (e: NumberParseException) {
        // Text that cannot be parsed counts as invalid and does not throw.
        false
    }

    fun subscribeToNewsletter() {
        val activity = viewWeakRef.get() ?: return
        val user = SessionHelper.getUser(activity) ?: return
        // The session user is sent with true, and the user in the answer replaces the saved one.
        UserService.updateUser(user, true)
            .subscribeOn(Schedulers.io())
            .subscribe({ result -> SessionHelper.saveUser(activity, result.user) }, { error -> ErrorHandler.handle(activity, error) })
    }

    fun createBooking(bookingRequest: BookingRequest, phone: String, languageCode: String) {
        // The phone is parsed with languageCode as its region and stored in E.164 form, so "06 12
        // 34 56 78" with "FR" gives "+33612345678"; text that cannot be parsed is kept as typed.
        bookingRequest.phone = try {
            phoneUtil.format(phoneUtil.parse(phone, languageCode), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            phone
        }
        // Stored before branching, and openConversation clears it once the booking is done.
        PriritroApplication.bookingRequest = bookingRequest
        if (bookingRequest.paymentType == PaymentType.GOOGLE_PAY) {
            (viewWeakRef.get() as? PaymentActivity)?.requestGooglePayment(PaymentDataRequest.fromJson(googlePayRequest(bookingRequest)))
        } else {
            bookWithPaymentMethod(bookingRequest)
        }
    }

    /** The Alipay return: the booking held by the application is saved now. */
    fun start(bookingRequest: BookingRequest) = bookWithPaymentMethod(bookingRequest)

    fun bookWithPaymentMethod(bookingRequest: BookingRequest) = run(BookingService.saveBooking(bookingRequest)) { result ->
        val activity = viewWeakRef.get()
        // Needs both conditions: without a PaymentActivity to run the authentication, a booking
        // with a client secret opens its conversation instead.
        if (result.clientSecret != null && activity is PaymentActivity) {
            activity.authenticatePayment(result, activity.getString(R.string.payment_return_url))
        } else {
            openConversation(result)
        }
    }

    /** After the card authentication: the booking is confirmed. */
    fun confirmBooking(bookingPending: BookingService.NewBookingResult) =
        run(BookingService.confirmInvite(bookingPending)) { openConversation(it) }

    /**
     * Success runs next on the main thread. Failure resets the validate button when the activity
     * is a PaymentView and reports the error, and does nothing once the activity is gone.
     */
    private fun run(call: Single<BookingService.NewBookingResult>, next: (BookingService.NewBookingResult) -> Unit) {
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ next(it) }, { error ->
                val activity = viewWeakRef.get() ?: return@subscribe
                (activity as? PaymentView)?.resetValidateButton()
                ErrorHandler.handle(activity, error)
            })
    }

    private fun openConversation(result: BookingService.NewBookingResult) {
        // Cleared before the activity check, so a finished booking is no longer held even when no
        // screen remains.
        PriritroApplication.bookingRequest = null
        val activity = viewWeakRef.get() ?: return
        val booking = result.booking
        // The conversation is built locally, with this booking as its only entry.
        val conversation = Conversation(booking.conversationId, bookings = listOf(BookingLight.createFromOldBooking(booking)),
            event = booking.event)
        activity.startActivity(ConversationGuestActivity.createIntent(activity, conversation, true))
        activity.finish()
    }

    private fun googlePayRequest(bookingRequest: BookingRequest): String {
        // With no currency on the event, the request falls back to EUR with two decimals.
        val currency = bookingRequest.event.currency?.iso3 ?: "EUR"
        val decimals = bookingRequest.event.currency?.decimalPoint ?: 2
        // totalPrice is in minor units, so 1250 with 2 decimals becomes "12.50".
        val total = java.math.BigDecimal.valueOf(bookingRequest.totalPrice, decimals).toPlainString()
        // Allows cards tokenized for the stripe gateway and charges this final total in the
        // event's currency.
        return """{"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"CARD","parameters":""" +
            """{"allowedAuthMethods":["PAN_ONLY","CRYPTOGRAM_3DS"],"allowedCardNetworks":["VISA","MASTERCARD","AMEX"]},""" +
            """"tokenizationSpecification":{"type":"PAYMENT_GATEWAY","parameters":{"gateway":"stripe"}}}],""" +
            """"transactionInfo":{"totalPriceStatus":"FINAL","totalPrice":"$total","currencyCode":"$currency"}}"""
    }
}

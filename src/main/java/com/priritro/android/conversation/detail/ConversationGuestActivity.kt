/*
 * Guest-side conversation screen built on BaseConversationActivity: it supplies a
 * GuestConversationAdapter and reacts to adapter callbacks for reviews, cancelling requests or
 * bookings, booking, and profile editing. Each cancel action first asks for confirmation in an
 * AlertDialog. It then shows the loader view and calls the request repository or BookingService;
 * success calls forceCompleteReloadFromServer, and failure hides the loader and passes the error
 * to ErrorHandler. Booking hands the conversation's event and request to BookingActivity and
 * closes this screen. The companion builds launch intents that carry the conversation under fixed
 * extra keys.
 */
package com.priritro.android.conversation.detail

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.priritro.android.R
import com.priritro.android.booking.BookingActivity
import com.priritro.android.booking.BookingLight
import com.priritro.android.booking.BookingService
import com.priritro.android.booking.RequestData
import com.priritro.android.conversation.Conversation
import com.priritro.android.datepicker.GuestReviewDialogs
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.user.UserLight
import com.priritro.android.user.profile.ProfilEditionActivity
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConversationGuestActivity : BaseConversationActivity() {

  public override fun onEventUpdateClicked(data: RequestData, event: EventLight) {

  }

  /**
   * Opens the guest review dialog for the booking id. When a review is left, the cached
   * conversation booking is flagged as reviewed and the whole list is redrawn, with no server
   * round trip.
   */
  public override fun onReviewClicked(b: BookingLight) {
    GuestReviewDialogs.show(supportFragmentManager, object : GuestReviewDialogs.GuestReviewDialogCallback {
      override fun onReviewLeft() {
        mViewModel.getConversation().booking?.guestAlreadyLeftReview = true
        mAdapter.notifyDataSetChanged()
      }
    }, b.id)
  }

  /**
   * Cancelling needs explicit confirmation: only the positive button calls cancelRequest, and the
   * negative button just closes the dialog.
   */
  public override fun onRequestCancelClicked(b: RequestData) {
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_cancel_conversation_title)
        .setPositiveButton(R.string.dialog_cancel_conversation_confirm) { dialog, which ->
          dialog.dismiss()
          cancelRequest(b)
        }
        .setNegativeButton(android.R.string.cancel, GuestRequestDismissListener)
        .create()
        .show()
  }

  /**
   * Same confirmation flow as for requests, but the positive button cancels the booking by id
   * through createBooking.
   */
  public override fun onBookingCancelClicked(b: BookingLight) {
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_cancel_conversation_title)
        .setPositiveButton(R.string.dialog_cancel_conversation_confirm) { dialog, which ->
          dialog.dismiss()
          createBooking(b.id)
        }
        .setNegativeButton(android.R.string.cancel, GuestBookingDismissListener)
        .create()
        .show()
  }

  override fun createAdapter(userLight: UserLight): GuestConversationAdapter {
    return GuestConversationAdapter(this, userLight)
  }

  public override fun onBookingConfirmClicked(b: BookingLight) {
    startActivity(ProfilEditionActivity.createIntent(this@ConversationGuestActivity))
  }

  override fun onBookClicked(booking: Conversation, withProtection: Boolean) {
    // The booking screen needs the request date, the seat count and the event, so both request and
    // event must be present; otherwise the click does nothing.
    if (booking.request == null || booking.event == null)
      return

    startActivity(BookingActivity.createIntent(applicationContext, booking.event, booking,
        selectedDate = DateFilter(booking.request.parsedDate), confirmRequestable = true,
        numberOfGuests = booking.request.seats, request = booking.request))
    // This screen is closed after launching, so going back from the booking screen does not return
    // to this conversation.
    finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // Request code 51 triggers refreshConversation; every other code goes to the base class.
      51 -> refreshConversation()
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Shows the loader view, then calls BookingService.cancelBooking on the io scheduler and handles
   * the result on the main thread. Success reloads the conversation from the server; failure hides
   * the loader and reports the error.
   */
  private fun createBooking(id: Long) {
    findViewById<View>(R.id.loader).visibility = View.VISIBLE
    BookingService.cancelBooking(id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : SingleObserver<BookingService.NewBookingResult> {
          override fun onSubscribe(d: Disposable) {}

          override fun onSuccess(newBookingResult: BookingService.NewBookingResult) {
            forceCompleteReloadFromServer()
          }

          override fun onError(e: Throwable) {
            hideLoader()
            ErrorHandler.handle(this@ConversationGuestActivity, e)
          }
        })
  }

  private fun cancelRequest(request: RequestData) {
    findViewById<View>(R.id.loader).visibility = View.VISIBLE
    // The repository reports through a callback result rather than an Rx stream. A non-null error
    // is unwrapped to its throwable for ErrorHandler; otherwise the conversation is reloaded.
    getRequestRepository().cancelRequest(request.id) { results ->
      if (results.error != null) {
        hideLoader()
        ErrorHandler.handle(this@ConversationGuestActivity, results.error!!.throwable!!)
      } else {
        forceCompleteReloadFromServer()
      }
    }
  }

  companion object {
    val TAG = ConversationGuestActivity::class.java.simpleName

    fun createIntent(context: Context, conversation: Conversation): Intent {
      val intent = Intent(context, ConversationGuestActivity::class.java)
      intent.putExtra("extra_conversation", conversation)
      return intent
    }

    /**
     * Same as the one-argument overload, plus the forceFetch flag stored under
     * extra_booking_created.
     */
    fun createIntent(context: Context, conversation: Conversation, forceFetch: Boolean): Intent {
      val intent = Intent(context, ConversationGuestActivity::class.java)
      intent.putExtra("extra_conversation", conversation)
      intent.putExtra("extra_booking_created", forceFetch)
      return intent
    }
  }
}

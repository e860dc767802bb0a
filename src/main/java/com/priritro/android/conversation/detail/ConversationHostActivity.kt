/*
 * Host-side conversation screen built on BaseConversationActivity. Besides the shared reload and
 * loader handling, it manages a bottom sheet for reviewing private requests and a child fragment
 * for planning updates. Adapter callbacks open dialogs for reviews and cancel confirmations,
 * expand the private review sheet, or show a PlanningUpdateFragment in the frameChild container.
 * Submitting the sheet first writes event overrides through EventScheduleApi and then, if the
 * request is not yet approved, accepts it through the request repository; a finished planning
 * update also accepts its request. Most server calls reload the conversation on success, while
 * confirming a booking patches the cached conversation in place.
 */
package com.priritro.android.conversation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.priritro.android.R
import com.priritro.android.booking.BookingLight
import com.priritro.android.booking.BookingService
import com.priritro.android.booking.RequestData
import com.priritro.android.conversation.Conversation
import com.priritro.android.datepicker.HostReviewDialogs
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.event.EventLight
import com.priritro.android.event.EventOverrides
import com.priritro.android.event.EventScheduleApi
import com.priritro.android.host.planning.EventDay
import com.priritro.android.host.planning.EventUpdate
import com.priritro.android.host.planning.MonthPlanning
import com.priritro.android.host.planning.Planning
import com.priritro.android.host.planning.PlanningUpdateFragment
import com.priritro.android.host.planning.update.PlanningUpdateLauncher
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.data.ApiUtils
import com.priritro.android.user.UserLight
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Date

class ConversationHostActivity : BaseConversationActivity(), ConversationHostPrivateReviewView.SubmitListener,
    PlanningUpdateFragment.PlanningListener {

  /**
   * Starts the planning update flow for an empty EventDay of this event, passing 0 as the last
   * argument.
   */
  public override fun onOpenDatesClicked(light: EventLight) {
    PlanningUpdateLauncher.start(this, EventDay(light, ArrayList(), ArrayList()), 0)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Base handling always runs first. The confirmation message appears only when a result with
    // OPEN_DATES_REQUEST_CODE comes back with RESULT_OK.
    if (requestCode == OPEN_DATES_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      val okString = getString(R.string.open_dates_completed_message)
      showMessage(okString)
    }
  }

  override fun onBackPressed() {
    // Back first closes the private review sheet if it is in any non-hidden state; only a press
    // made while the sheet is hidden reaches the default behaviour.
    if (getBottomSheetBehavior().state != BottomSheetBehavior.STATE_HIDDEN) {
      getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN
    } else {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Keeps the dim overlay and the reply box in step with the sheet. Hidden shows the reply box
    // and hides the overlay; any other state, such as dragging, collapsed or expanded, shows the
    // overlay and removes the reply box.
    getBottomSheetBehavior().setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
      override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
          findViewById<View>(R.id.backgroundFilter).visibility = View.INVISIBLE
          findViewById<RelativeLayout>(R.id.reply_container).visibility = View.VISIBLE
        } else {
          findViewById<View>(R.id.backgroundFilter).visibility = View.VISIBLE
          findViewById<RelativeLayout>(R.id.reply_container).visibility = View.GONE
        }
      }

      override fun onSlide(bottomSheet: View, slideOffset: Float) {

      }
    })

    // Tapping the dim overlay outside the sheet hides the sheet.
    findViewById<View>(R.id.backgroundFilter).setOnClickListener { getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN }
  }

  override fun onDestroy() {
    // After bind, the sheet view holds this activity as its submit listener, so the listener is
    // released before destruction.
    findViewById<ConversationHostPrivateReviewView>(R.id.bottomSheet).clearListener()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // The sheet always starts hidden when the screen returns to the foreground, even if it was
    // open before.
    getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN
  }

  override fun onPlanningClosed() {
    // Closing the planning panel goes through onBackPressed, so it gets the same handling as a
    // back press: an open review sheet is hidden, otherwise the default back behaviour runs.
    onBackPressed()
  }

  public override fun onBookingConfirmClicked(b: BookingLight) {
    // Confirms the booking on its own date and records a confirmDemand event with the booking id.
    formatDateBooking(b)
    AnalyticsTracker.track(this, "confirmDemand", b.id)
  }

  public override fun onRequestCancelClicked(b: RequestData) {
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_cancel_conversation_title)
        .setPositiveButton(R.string.dialog_cancel_conversation_confirm) { dialog, which ->
          dialog.dismiss()
          cancelRequest(b)
        }
        .setNegativeButton(android.R.string.cancel, HostRequestDismissListener)
        .create()
        .show()
  }

  public override fun onBookingCancelClicked(b: BookingLight) {
    AlertDialog.Builder(this)
        .setTitle(R.string.dialog_cancel_conversation_title)
        .setPositiveButton(R.string.dialog_cancel_conversation_confirm) { dialog, which ->
          dialog.dismiss()
          createBooking(b.id)
          // The cancelDemand event is tracked right after the cancel call starts, without waiting
          // for the server result.
          AnalyticsTracker.track(this, "cancelDemand", b.id)
        }
        .setNegativeButton(android.R.string.cancel, HostBookingDismissListener)
        .create()
        .show()
  }

  override fun createAdapter(userLight: UserLight): HostConversationAdapter {
    return HostConversationAdapter(this, userLight)
  }

  public override fun onReviewClicked(b: BookingLight) {
    val dialogCallback = object : HostReviewDialogs.HostReviewDialogCallback {
      override fun onReviewLeft() {
        // A left review only updates the cached booking flag and redraws the list, as on the guest
        // screen, but through hostAlreadyLeftReview.
        mViewModel.getConversation().booking?.hostAlreadyLeftReview = true
        mAdapter.notifyDataSetChanged()
      }
    }

    HostReviewDialogs.show(supportFragmentManager, dialogCallback, b.id)
  }

  override fun onPrivateRequestClicked(data: RequestData, event: EventLight) {
    // Binding passes this activity as the submit target, so a submit from the sheet arrives in
    // onSubmit with the same request and event.
    findViewById<ConversationHostPrivateReviewView>(R.id.bottomSheet).bind(this, data, event)
    getBottomSheetBehavior().state = BottomSheetBehavior.STATE_EXPANDED
  }

  override fun onEventUpdateClicked(data: RequestData, event: EventLight) {
    // A request without a parsed date opens the planning editor on the current time.
    val defaultDate = data.parsedDate ?: Date()
    val update = EventUpdate(defaultDate, EventDay(event), overrides = event.overrides, request = data)
    val transaction = supportFragmentManager.beginTransaction()
    // The four animations cover enter, exit, pop enter and pop exit, so the panel slides up when
    // shown and down when removed.
    transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down)
    transaction.replace(R.id.frameChild, PlanningUpdateFragment.newInstance(update), "HostEventUpdate")
    transaction.commit()
  }

  override fun onSubmit(event: EventLight, price: Int, additionalInfos: String, guests: Int, b: RequestData, time: String) {
    // The sheet is hidden before the network call starts, so on failure it stays closed and only
    // the error is reported.
    this@ConversationHostActivity.getBottomSheetBehavior().state = BottomSheetBehavior.STATE_HIDDEN
    // Update pricing and guests for a private event request
    val overrides = EventOverrides(b.date, event.id, guests, price, price, b.beginsAt, time, privatizedBy = b.userId)
    val schedule = EventScheduleApi.updateOverrides(event.id, overrides, null)
    schedule
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : SingleObserver<Planning> {
          override fun onSubscribe(d: Disposable) {
            // The loader is shown only once the subscription starts.
            this@ConversationHostActivity.showLoader()
          }

          override fun onSuccess(value: Planning) {
            // Order matters: the overrides are saved first. A request without approvedAt is then
            // accepted, and confirmRequest does its own reload; an already approved request only
            // needs the reload.
            if (b.approvedAt == null) {
              confirmRequest(b)
            } else {
              this@ConversationHostActivity.forceCompleteReloadFromServer()
            }
          }

          override fun onError(e: Throwable) {
            this@ConversationHostActivity.hideLoader()
            ErrorHandler.handle(this@ConversationHostActivity, e)
          }
        })
  }

  override fun isGuestConversation(): Boolean {
    return false
  }

  /**
   * Called by the planning fragment after a save. The panel is closed first, and when the update
   * was made for a request, that request is then accepted.
   */
  public override fun onPlanningUpdated(planning: MonthPlanning?, date: Date?, data: RequestData?) {
    onPlanningClosed()
    data?.let {
      confirmRequest(data)
    }
  }

  override fun onShareInviteClicked(b: EventLight, email: String, data: RequestData) {
    // The repository callback yields null on failure. On success, the share text is the event page
    // URL with the invite token added as a query parameter, sent as plain text through a system
    // chooser; for example, webpageUrl W and token T give W?token=T.
    getRequestRepository().createInvite(b.id, email, data) { results ->
      if (results != null) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, b.webpageUrl + "?token=" + results.inviteToken)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, null))
      } else {
        Snackbar.make(findViewById<Toolbar>(R.id.toolbar), "Unable to share link", Snackbar.LENGTH_LONG).show()
      }
    }
  }

  fun formatDate(date: Date): String {
    // Formats the date in the device locale as weekday plus date, with no time; confirmBooking
    // receives this string.
    return DateUtils.formatDateTime(applicationContext, date.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)
  }

  private fun formatDateBooking(booking: BookingLight) {
    // The booking's date string is parsed, then formatted again by formatDate before confirming.
    // parseDate must return a date here, because the !! throws on null.
    createBookingOnDate(booking.id, ApiUtils.parseDate(booking.date)!!)
  }

  private fun cancelRequest(request: RequestData) {
    findViewById<View>(R.id.loader).visibility = View.VISIBLE
    getRequestRepository().cancelRequest(request.id) { results ->
      if (results.error != null) {
        hideLoader()
        ErrorHandler.handle(this@ConversationHostActivity, results.error!!.throwable!!)
      } else {
        forceCompleteReloadFromServer()
      }
    }
  }


  /**
   * Shows the loader and accepts the request by id. An error is unwrapped to its throwable for
   * ErrorHandler, and success reloads the conversation.
   */
  private fun confirmRequest(request: RequestData) {
    showLoader()
    getRequestRepository().acceptRequest(request.id) { results ->
      if (results.error != null) {
        hideLoader()
        ErrorHandler.handle(this@ConversationHostActivity, results.error!!.throwable!!)
      } else {
        forceCompleteReloadFromServer()
      }
    }
  }

  /**
   * Cancels the booking through BookingService.cancelBooking on the io scheduler and handles the
   * result on the main thread. Success reloads from the server; failure hides the loader and
   * reports the error.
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
            ErrorHandler.handle(this@ConversationHostActivity, e)
          }
        })
  }

  /**
   * Unlike the other actions, success does not reload from the server. The returned booking is
   * converted with createFromOldBooking, stored in the view model, handed to the adapter and
   * redrawn, and the loader is hidden here.
   */
  private fun createBookingOnDate(id: Long, date : Date) {
    showLoader()
    BookingService.confirmBooking(id, formatDate(date))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : SingleObserver<BookingService.NewBookingResult> {
          override fun onSubscribe(d: Disposable) {}

          override fun onSuccess(newBookingResult: BookingService.NewBookingResult) {
            mViewModel.getConversation().booking = BookingLight.createFromOldBooking(newBookingResult.booking)
            mAdapter.setConversation(mViewModel.getConversation())
            mAdapter.notifyDataSetChanged()
            hideLoader()
          }

          override fun onError(e: Throwable) {
            hideLoader()
            ErrorHandler.handle(this@ConversationHostActivity, e)
          }
        })
  }

companion object {
    /**
     * onActivityResult shows the open-dates completion message only for this code combined with
     * RESULT_OK.
     */
    private val OPEN_DATES_REQUEST_CODE = 42

    @JvmStatic
    fun createIntent(context: Context, conversationId: Long?): Intent {
      val intent = Intent(context, ConversationHostActivity::class.java)
      intent.putExtra("extra_conversation_id", conversationId)
      return intent
    }

    @JvmStatic
    fun createIntent(context: Context, conversation: Conversation): Intent {
      val intent = Intent(context, ConversationHostActivity::class.java)
      intent.putExtra("extra_conversation", conversation)
      return intent
    }
  }
}

/*
 * Every call ends in load. A reload fetches the month the view shows, and each action sends a
 * PlanningUpdate of the selected days and uses the answer as the new month. Each answer replaces
 * model with a fresh EditCalendarModel, and selectedDays needs that model to turn the view's dates
 * into HostDays.
 */
package com.priritro.android.host.planning.update

import android.app.Activity
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.host.planning.HostDay
import com.priritro.android.host.planning.MonthPlanning
import com.priritro.android.host.planning.MonthPlanningApi
import com.priritro.android.host.planning.PlanningView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the host's planning of the shown month into the edit calendar and sends the updates of
 * the selected days. A sent update makes the screen's result RESULT_OK.
 */
class PlanningPresenter(private val view: PlanningView, private val activity: Activity) {
    private val disposables = CompositeDisposable()
    /**
     * Null until the first planning arrives.
     */
    private var model: EditCalendarModel? = null

    fun updatePlanning() {
        load(MonthPlanningApi.getMonthPlanning(view.getCurrentCalendar().time), null)
    }

    fun refreshDates() = updatePlanning()

    fun openDates() = send(PlanningUpdate.openingUpdate(selectedDays())) { view.showDatesOpenedMessage() }

    fun closeDates() = send(PlanningUpdate.closingUpdate(selectedDays())) { view.showDatesClosedMessage() }

    fun activateInstantBooking() =
        send(PlanningUpdate.enableInstantBooking(selectedDays())) { view.showInstantBookingActivatedMessage() }

    fun deactivateInstantBooking() =
        send(PlanningUpdate.disableInstantBooking(selectedDays())) { view.showInstantBookingDeactivatedMessage() }

    /** The secondary button: the selected dates take requests instead. */
    fun onWarningDatesButtonClicked() = send(PlanningUpdate.requestableUpdate(selectedDays())) {}

    private fun selectedDays(): List<HostDay> {
        // Before any planning has loaded, an action sends an update with no days.
        val days = model ?: return emptyList()
        return view.getSelectedDays().map { days.get(it) }
    }

    private fun send(update: PlanningUpdate, done: () -> Unit) {
        load(MonthPlanningApi.updatePlanning(update)) {
            // Any successful update marks the screen's result as OK before its message shows, even
            // the one that shows no message.
            activity.setResult(Activity.RESULT_OK)
            done()
        }
    }

    /**
     * done runs only on success. On error the loader hides, ErrorHandler reports the error, and
     * model stays as it was.
     */
    private fun load(planning: Single<MonthPlanning>, done: (() -> Unit)?) {
        view.showLoader()
        disposables.add(planning
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ monthPlanning ->
                view.hideLoader()
                val newModel = EditCalendarModel(HostDay.Builder(monthPlanning))
                model = newModel
                view.setCalendarModel(newModel)
                // A new planning starts with no day selected, and the day actions reset.
                view.refreshCalendar()
                view.resetCalendar()
                // The message shows after the calendar already holds the new model.
                done?.invoke()
            }, { error ->
                view.hideLoader()
                ErrorHandler.handle(activity, error)
            }))
    }
}

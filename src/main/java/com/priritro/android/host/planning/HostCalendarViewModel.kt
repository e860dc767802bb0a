/*
 * Creates share invitations through the request API. The call runs on the IO scheduler, and the
 * result goes to a callback on the main thread.
 */
package com.priritro.android.host.planning

import androidx.lifecycle.ViewModel
import com.priritro.android.booking.Invite
import com.priritro.android.booking.InviteBody
import com.priritro.android.booking.RequestData
import com.priritro.android.booking.RequestRepository
import com.priritro.android.data.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The host's planning actions: an invitation to an event's date (or a request's), to share. */
class HostCalendarViewModel : ViewModel() {

    /** Creates the invitation for the date ("yyyy-MM-dd", or the request's); null when it failed. */
    fun share(eventId: Long, date: String?, requestData: RequestData?, done: (Invite?) -> Unit) {
        // A request's id and date take precedence over the given date, an empty date is sent as
        // null, and any error reaches done as null.
        ApiClient.getDefaultRetrofit().create(RequestRepository.Api::class.java)
            .createInvite(InviteBody(eventId, requestData?.id, requestData?.date ?: date?.ifEmpty { null }))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(it.invite) }, { done(null) })
    }
}

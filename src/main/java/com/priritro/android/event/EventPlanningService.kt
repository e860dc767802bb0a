/*
 * Asks the API for an event's planning between a day and a month, then unwraps the reply to the
 * planning alone. The day and the month are sent as the given text, unchecked, so callers must
 * format them. Nothing is sent until the Single is subscribed.
 */
package com.priritro.android.event

import com.priritro.android.data.ApiClient
import com.priritro.android.event.EventScheduleApi.PlanningResult
import com.priritro.android.host.planning.Planning
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** An event's planning from a day to the end of a month: its next dates. */
object EventPlanningService {
    interface Api {
        @GET("events/{id}/planning")
        fun planning(@Path("id") id: Long, @Query("from") from: String, @Query("to") to: String): Single<PlanningResult>
    }

    @JvmStatic
    fun getPlanning(eventId: Long, from: String, toMonth: String): Single<Planning> =
        ApiClient.getDefaultRetrofit().create(Api::class.java).planning(eventId, from, toMonth).map { it.planning }
}

package com.priritro.android.event

import com.priritro.android.data.ApiClient
import com.priritro.android.host.planning.Schedule
import com.priritro.android.models.PricingResult
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * An event's schedule (day by day, a month at a time) and the price of a booking.
 */
object EventScheduleApi {

    class ScheduleResult(val schedule: List<Schedule>?)

    interface Api {
        @GET("events/{id}/schedules")
        fun schedules(@Path("id") eventId: Long, @Query("month") month: String): Single<ScheduleResult>

        @GET("events/{id}/pricing")
        fun pricing(@Path("id") eventId: Long, @Query("date") date: String?, @Query("guests") guests: Int,
                    @Query("promo_code") promoCode: String?): Call<PricingResult>
    }

    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    /** The price of the guests on the date (with the promo code); the call can be cancelled. */
    @JvmStatic
    fun fetchPricing(callback: Callback<PricingResult>, eventId: Long, date: String?, guests: Int, promoCode: String?): Call<PricingResult> =
        api().pricing(eventId, date, guests, promoCode).also { it.enqueue(callback) }

    /** The month's schedule, one day after the other. */
    @JvmStatic
    fun getSchedules(eventId: Long, month: String): Observable<Schedule> =
        api().schedules(eventId, month).flatMapObservable { Observable.fromIterable(it.schedule ?: emptyList()) }
}

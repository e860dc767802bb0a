/*
 * Wraps an event's schedule, pricing and override endpoints in static functions that share one
 * api() helper. The pricing calls use Retrofit's Call, with callbacks on the main thread, while
 * the schedule and override calls return Rx types that send nothing until subscribed. Replies come
 * wrapped in result objects and are unwrapped to their content, a planning or a stream of
 * schedules; a reply with no schedule list gives an empty stream.
 */
package com.priritro.android.event

import com.priritro.android.booking.RequestData
import com.priritro.android.data.ApiClient
import com.priritro.android.host.planning.Planning
import com.priritro.android.models.BasePricing
import com.priritro.android.host.planning.Schedule
import com.priritro.android.models.PricingResult
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * An event's schedule (day by day, a month at a time) and the price of a booking.
 */
object EventScheduleApi {

    class ScheduleResult(val schedule: List<Schedule>?)
    /**
     * request_id keeps the API's field name because Gson maps property names as they are; a null
     * request id is left out of the JSON, since Gson skips nulls by default.
     */
    class OverridesBody(val overrides: EventOverrides, val request_id: Long?)
    class PlanningResult(val planning: Planning)

    interface Api {
        @GET("events/{id}/schedules")
        fun schedules(@Path("id") eventId: Long, @Query("month") month: String): Single<ScheduleResult>

        @GET("pricing")
        fun unitPrice(@Query("price") price: Int): Call<BasePricing?>

        @PUT("events/{id}/overrides")
        fun updateOverrides(@Path("id") eventId: Long, @Body body: OverridesBody): Single<PlanningResult>

        /**
         * date and promoCode may be null, in which case Retrofit leaves those query parameters
         * out.
         */
        @GET("events/{id}/pricing")
        fun pricing(@Path("id") eventId: Long, @Query("date") date: String?, @Query("guests") guests: Int,
                    @Query("promo_code") promoCode: String?): Call<PricingResult>
    }

    /**
     * Each call builds a new Retrofit and service, so the current base URL is read every time.
     */
    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    /** The price of the guests on the date (with the promo code); the call can be cancelled. */
    @JvmStatic
    fun fetchPricing(callback: Callback<PricingResult>, eventId: Long, date: String?, guests: Int, promoCode: String?): Call<PricingResult> =
        api().pricing(eventId, date, guests, promoCode).also { it.enqueue(callback) }

    /** What a guest pays for one seat at this price (the fees added). */
    @JvmStatic
    fun fetchPricing(price: Int, callback: Callback<BasePricing?>) = api().unitPrice(price).enqueue(callback)

    /** Changes the event on the overrides' date (for the request, when given); answers the event's planning. */
    @JvmStatic
    fun updateOverrides(eventId: Long, overrides: EventOverrides, request: RequestData?): Single<Planning> =
        api().updateOverrides(eventId, OverridesBody(overrides, request?.id)).map { it.planning }

    /** The month's schedule, one day after the other. */
    @JvmStatic
    fun getSchedules(eventId: Long, month: String): Observable<Schedule> =
        api().schedules(eventId, month).flatMapObservable { Observable.fromIterable(it.schedule ?: emptyList()) }
}

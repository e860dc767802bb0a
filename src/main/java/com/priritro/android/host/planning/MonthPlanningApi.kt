/*
 * Builds a Retrofit Api from ApiClient's default Retrofit on every call and exposes it through
 * static functions. A month is fetched with a GET that carries the month as a query, and changes
 * to days go as a PUT with a PlanningUpdate body. Both calls emit a MonthPlanning, so a caller can
 * redraw straight from either one. The two HostDay helpers only build a closing or opening
 * PlanningUpdate and pass it to updatePlanning.
 */
package com.priritro.android.host.planning

import com.priritro.android.data.ApiClient
import com.priritro.android.data.ApiUtils
import com.priritro.android.host.planning.update.PlanningUpdate
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query
import java.util.Date

/**
 * The host's planning: a month of schedule, bookings and requests, and the updates of it. Each
 * update answers the planning of the month it changed.
 */
object MonthPlanningApi {

    interface Api {
        @GET("host/planning")
        fun getMonthPlanning(@Query("month") month: String): Single<MonthPlanning>

        @PUT("host/planning")
        fun updatePlanning(@Body update: PlanningUpdate): Single<MonthPlanning>
    }

    private fun api(): Api = ApiClient.getDefaultRetrofit().create(Api::class.java)

    @JvmStatic
    fun getMonthPlanning(month: Date): Single<MonthPlanning> = api().getMonthPlanning(ApiUtils.DATE_FORMAT_MONTH.format(month))

    @JvmStatic
    fun updatePlanning(update: PlanningUpdate): Single<MonthPlanning> = api().updatePlanning(update)

    /** Closes the selected event of each day. */
    fun requestHostEventCancellationOnDays(days: List<HostDay>): Single<MonthPlanning> =
        updatePlanning(PlanningUpdate.closingUpdate(days))

    /** Opens the selected (requestable) event of each day. */
    fun requestEventOnDays(days: List<HostDay>): Single<MonthPlanning> =
        updatePlanning(PlanningUpdate.openingUpdate(days))
}

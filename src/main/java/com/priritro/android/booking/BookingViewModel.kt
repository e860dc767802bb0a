/*
 * Keeps the booking being set up across configuration changes. The screen must call
 * setBookingRequest first, because the seat limits, fetchRequest and both submit paths read it.
 * fetchRequest fills the form and the booking request from an existing request so it can be
 * edited. loadDefaults loads the phone countries in the background and then calls
 * onDefaultCountry. submitRequest and submitEdit build one request body from the booking request
 * and the form, and post the result to lastResult.
 */
package com.priritro.android.booking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.priritro.android.common.models.ResponseWrapper
import com.priritro.android.data.ApiUtils
import com.priritro.android.data.CountriesService
import com.priritro.android.event.search.filters.date.DateFilter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The booking setup in progress: the booking request, the request form (private requests), the
 * phone country, and the requests sent to the host.
 */
class BookingViewModel : ViewModel() {

    /** What a request to the host carries besides the booking request. */
    class RequestForm {
        var message: String? = null
        var details: String? = null
        var beginsAt: String? = null
        var occasion: String? = null
        var isPrivate = false
    }

    /**
     * lateinit: any method that reads it before setBookingRequest throws.
     */
    private lateinit var bookingRequest: BookingRequest
    private val requestForm = RequestForm()
    private val repository = RequestRepository()
    /**
     * Both creating and editing post their result here, so an observer sees them the same way.
     */
    private val lastResult = MutableLiveData<ResponseWrapper<RequestData>>()
    /**
     * Must be set before loadDefaults completes, or the screen is not told to pick a country.
     */
    private var onDefaultCountry: (() -> Unit)? = null
    private var countries: List<CountriesService.Country>? = null
    /**
     * Empty until the screen sets it.
     */
    private var countryIso = ""
    private var selectedCountry: CountriesService.Country? = null
    private var phoneFormatter: AsYouTypeFormatter? = null

    fun bookingRequest() = bookingRequest

    fun setBookingRequest(request: BookingRequest) {
        bookingRequest = request
    }

    /**
     * Also the floor of maxGuests: with 10 max seats, 8 booked and a minimum of 4, maxGuests gives
     * max(2, 4) = 4.
     */
    fun minGuests() = bookingRequest.minSeats()

    /** The seats left on the chosen date, never under the minimum. */
    fun maxGuests() = maxOf(bookingRequest.maxSeats() - bookingRequest.bookedSeats, minGuests())

    fun requestForm() = requestForm

    /** The request to send for this event starts from the message and details given. */
    fun fetchEvent(eventId: Long, message: String?, details: String?) {
        // Only the message and the details are set; the other form fields keep their current
        // values.
        requestForm.message = message
        requestForm.details = details
    }

    /** A request being changed: the form and the booking request start from it. */
    fun fetchRequest(eventId: Long, request: RequestData) {
        requestForm.message = request.body
        requestForm.details = request.additionalInfo
        requestForm.beginsAt = request.beginsAt
        requestForm.occasion = request.occasion
        // A request counts as private when privatizedAt is set.
        requestForm.isPrivate = request.privatizedAt != null
        // A null seat count or date leaves the current value in the booking request.
        request.seats?.let { bookingRequest.nbGuests = it }
        request.parsedDate?.let { bookingRequest.dateSelected = DateFilter(it) }
        bookingRequest.conversationId = request.conversationId
    }

    fun setOnDefaultCountry(callback: () -> Unit) {
        onDefaultCountry = callback
    }

    /** Loads the phone countries, then tells the screen to pick the default one. */
    fun loadDefaults() {
        CountriesService.loadCountries(object : Callback<CountriesService.CountriesResults> {
            override fun onResponse(call: Call<CountriesService.CountriesResults>, response: Response<CountriesService.CountriesResults>) {
                countries = response.body()?.countries
                // Called on both success and failure, so the screen always gets the chance to pick
                // a default. A response without a body sets countries to null, and a failure
                // leaves it unchanged.
                onDefaultCountry?.invoke()
            }

            override fun onFailure(call: Call<CountriesService.CountriesResults>, t: Throwable) {
                onDefaultCountry?.invoke()
            }
        })
    }

    fun countries() = countries

    /**
     * Keyed by ISO code, so with duplicate codes the last country wins; a null list gives an empty
     * map.
     */
    fun countryMap(): Map<String, CountriesService.Country> = countries?.associateBy { it.country_iso } ?: emptyMap()

    fun countryIso() = countryIso

    fun setCountryIso(iso: String) {
        countryIso = iso
    }

    fun selectedCountry() = selectedCountry

    fun setCountry(country: CountriesService.Country) {
        selectedCountry = country
    }

    fun phoneFormatter() = phoneFormatter

    fun setPhoneFormatter(formatter: AsYouTypeFormatter?) {
        phoneFormatter = formatter
    }

    fun lastResult(): LiveData<ResponseWrapper<RequestData>> = lastResult

    /**
     * lastResult.value is set in the callback, and LiveData's setValue must run on the main
     * thread.
     */
    fun submitRequest() = repository.create(requestBody()) { lastResult.value = it }

    /**
     * A request_id of null is sent as 0.
     */
    fun submitEdit() = repository.update(bookingRequest.request_id ?: 0, requestBody()) { lastResult.value = it }

    /**
     * The booking request's message is used first and the form's message only when it is null.
     * additional_info comes from BookingBody built over the booking request. beginsAt and occasion
     * are sent only for private requests and are null otherwise.
     */
    private fun requestBody() = RequestRepository.RequestBody(
        bookingRequest.event.id, ApiUtils.formatDate(bookingRequest.dateSelected?.date), bookingRequest.nbGuests,
        bookingRequest.message ?: requestForm.message, BookingService.BookingBody(bookingRequest).additional_info,
        if (requestForm.isPrivate) requestForm.beginsAt else null, if (requestForm.isPrivate) requestForm.occasion else null,
        bookingRequest.phone, requestForm.isPrivate)
}

/*
 * Lets the user search places by typing and hands the chosen one to the host activity. Every text
 * change cancels the pending request. From two characters on, it sends the text to the API's
 * places endpoint on the io scheduler. Answers come back on the main thread, where their
 * descriptions fill the list. The latest answer list is kept so a tap on row n maps back to that
 * place, which select turns into a RegisterBody.Place.
 */
package com.priritro.android.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.priritro.android.R
import com.priritro.android.connection.LoginService
import com.priritro.android.data.ApiClient
import com.priritro.android.errors.ErrorHandler
import com.priritro.android.models.GooglePlaceSearchResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * City search of the sign-up form: from two characters typed, the matching places; the one
 * picked goes to the activity (a CitySelectionListener).
 */
class CitySearchFragment : Fragment() {

    /**
     * Body of the places answer. results may be null, and the subscriber then treats it as an
     * empty list.
     */
    class PlacesResult(val results: List<GooglePlaceSearchResult>?)

    interface PlacesApi {
        @GET("places")
        fun search(@Query("query") query: String): Single<PlacesResult>
    }

    /**
     * The request in flight, if any. It is disposed on each text change and in onDestroyView, so a
     * cancelled answer never reaches the list.
     */
    private var search: Disposable? = null
    /**
     * Rows are read from this list by index. Each answer replaces it whole rather than merging, so
     * positions match the adapter built from it.
     */
    private var results: List<GooglePlaceSearchResult> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_city_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.cityResults)
        // position indexes results directly. This holds because each adapter is built from that
        // same list, in the same order, at the moment the list is set.
        list.setOnItemClickListener { _, _, position, _ -> select(results[position]) }
        view.findViewById<EditText>(R.id.cityQuery).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable) {
                // Dispose runs before the length check, so deleting back to one character still
                // cancels a running query. The rows of the last answer stay shown. For example,
                // typing p sends nothing, and then pa sends one request.
                search?.dispose()
                if (text.length < 2) return
                // The latest query replaces the one still running.
                search = ApiClient.getDefaultRetrofit().create(PlacesApi::class.java).search(text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ found ->
                        results = found.results ?: emptyList()
                        // A fresh adapter per answer, made from the descriptions of the list the
                        // click listener reads.
                        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                            results.map { it.description })
                    }, { error -> ErrorHandler.handle(requireContext(), error) })
            }
        })
    }

    override fun onDestroyView() {
        // Cancels a pending search so its answer cannot touch the list of a view being destroyed.
        search?.dispose()
        super.onDestroyView()
    }

    private fun select(result: GooglePlaceSearchResult) {
        // Returns the first address component whose types list holds the given type. The result is
        // null when the components are missing or nothing matches, so each Place field may be
        // null.
        fun component(type: String) = result.address_components?.firstOrNull { it.types?.contains(type) == true }
        val location = result.geometry?.location
        // Place is built positionally from the place id, the coordinates, the locality's long
        // name, and the country's long and short names. The country is looked up once per name.
        // The cast that follows requires the host activity to implement CitySelectionListener;
        // otherwise it throws ClassCastException.
        val place = LoginService.RegisterBody.Place(result.place_id, location?.lat, location?.lng,
            component("locality")?.long_name, component("country")?.long_name, component("country")?.short_name)
        (activity as CitySelectionListener).onPlaceSelected(result, place)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CitySearchFragment()
    }
}

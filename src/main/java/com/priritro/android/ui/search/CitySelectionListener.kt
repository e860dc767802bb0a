/*
 * The activity hosting CitySearchFragment must implement this, because the fragment casts its
 * activity to it. It receives both the raw result and the Place built from it.
 */
package com.priritro.android.ui.search

import com.priritro.android.connection.LoginService
import com.priritro.android.models.GooglePlaceSearchResult

/** Gets the city picked in a CitySearchFragment. */
interface CitySelectionListener {
    fun onPlaceSelected(placeFromGP: GooglePlaceSearchResult, place: LoginService.RegisterBody.Place)
}

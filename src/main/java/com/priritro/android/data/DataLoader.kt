/*
 * Fetches one playlist by id with the shared Retrofit client; the request is queued, and the
 * callback gets the parsed result or the failure.
 */
package com.priritro.android.data

import com.priritro.android.models.PlaylistResults
import retrofit2.Callback
import retrofit2.http.GET
import retrofit2.http.Path

/** Loads a playlist with its events. */
object DataLoader {
    interface Api {
        @GET("playlists/{id}")
        fun playlist(@Path("id") id: Long): retrofit2.Call<PlaylistResults>
    }

    @JvmStatic
    fun loadPlaylist(callback: Callback<PlaylistResults>, id: Long) =
        ApiClient.getDefaultRetrofit().create(Api::class.java).playlist(id).enqueue(callback)
}

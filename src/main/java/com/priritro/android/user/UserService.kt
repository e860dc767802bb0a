/*
 * Wraps the account endpoints in static calls that Java can use directly. Each call builds an Api
 * proxy from ApiClient's shared Retrofit and returns the request unsubscribed. Nothing is sent
 * until the caller subscribes. getUserDetails is the exception: it enqueues at once and answers on
 * the given Callback.
 */
package com.priritro.android.user

import com.priritro.android.data.ApiClient
import com.priritro.android.models.ReviewsResponse
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import java.io.File

/**
 * The logged-in user's account on the API.
 */
object UserService {

    interface Api {
        @GET("user")
        fun currentUser(): Single<UserDetailsResult>

        /**
         * UserBody takes the UserLight, a null second field and the optional newsletter flag.
         * updateUser passes null for the flag unless a caller gives one, and the answer carries
         * the user as saved.
         */
        @PUT("user")
        fun updateUser(@Body body: UserBody): Single<UserDetailsResult>

        /**
         * The multipart upload. uploadAvatar puts the file under the part name avatar, keeps the
         * file's own name and labels it image/jpeg.
         */
        @Multipart
        @POST("user/avatar")
        fun uploadAvatar(@Part avatar: MultipartBody.Part): Single<UserAvatarResult>

        /**
         * Returns a Call rather than a Single, because getUserDetails uses Retrofit's
         * enqueue-and-callback style.
         */
        @GET("users/{id}")
        fun userDetails(@Path("id") id: Long): Call<UserDetailsResult>

        @GET("users/{id}/reviews")
        fun reviews(@Path("id") id: Long, @Query("offset") offset: Int, @Query("size") size: Int): Single<ReviewsResponse>
    }

    /**
     * A new proxy per call from the shared Retrofit instance, so the Api keeps no state between
     * calls.
     */
    private fun api() = ApiClient.getDefaultRetrofit().create(Api::class.java)

    /** The logged-in user's details. */
    @JvmStatic
    fun currentUser(): Single<UserDetailsResult> = api().currentUser()

    /** Saves the user's fields (and the newsletter choice when given); answers the saved user. */
    @JvmStatic
    @JvmOverloads
    fun updateUser(user: UserLight, newsletter: Boolean? = null): Single<UserDetailsResult> =
        api().updateUser(UserBody(user, null, newsletter))

    /** A user's public details (a host's profile), to the callback. */
    @JvmStatic
    fun getUserDetails(callback: Callback<UserDetailsResult>, userId: Long) = api().userDetails(userId).enqueue(callback)

    /** A page of the reviews a user received. */
    @JvmStatic
    fun getReviews(userId: Long, offset: Int, size: Int): Single<ReviewsResponse> = api().reviews(userId, offset, size)

    /** Sends the picture as the user's avatar; answers the stored file. */
    @JvmStatic
    fun uploadAvatar(file: File): Single<UserAvatarResult> = api().uploadAvatar(
        MultipartBody.Part.createFormData("avatar", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file)))
}

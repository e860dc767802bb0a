/*
 * Holds process-wide session state in companion fields and fills most of it lazily. The session
 * token, currency and user id are read from SessionHelper the first time they are requested while
 * unset. The base URL and language code come from string resources. onCreate publishes the
 * instance, then starts InitService and Koin. Log-in, log-out and setSessionToken keep the cache,
 * SessionHelper storage, analytics, Intercom and push registration in step, and setInit records
 * the time that isSessionExpired measures from.
 */
package com.priritro.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDexApplication
import com.facebook.login.LoginManager
import com.priritro.android.analytics.tracking.AnalyticsTracker
import com.priritro.android.booking.BookingRequest
import com.priritro.android.di.AppModules
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.models.Currency
import com.priritro.android.models.Init
import com.priritro.android.push.PushRegistrar
import com.priritro.android.services.InitService
import com.priritro.android.tracking.UserIdentityReporter
import com.priritro.android.user.UserLight
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * Stores the session token, current currency, and booking request shared across the app.
 */
class PriritroApplication : MultiDexApplication() {
    /**
     * Stores and provides PriritroApplication static content
     */
    companion object {
        /**
         * Assigned at the start of onCreate, so isConnectedToNetwork and getInstanceOrThrow throw
         * UninitializedPropertyAccessException if called before then.
         */
        @JvmStatic
        lateinit var instance: PriritroApplication

        private var init: Init? = null

        private var baseUrl: String? = null
        private var languageCode: String? = null
        private var currency: Currency? = null

        private var sessionToken: String? = null
        /**
         * Zero means no user has been loaded yet, so getUserId keeps asking SessionHelper until a
         * stored user gives a non-zero id. A log-in sets it and clearUserData resets it.
         */
        private var userId: Long = 0

        /**
         * Set only by setInit. While it is still 0, the elapsed time equals the whole current
         * epoch time, so isSessionExpired returns true until setInit runs.
         */
        private var lastSessionTimeMillis: Long = 0

        /**
         * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
         */
        private var sessionTimeoutMillis = 5 * 60 * 1000

        var bookingRequest: BookingRequest? = null

        /** The running application; throws before onCreate. */
        @JvmStatic
        fun getInstanceOrThrow(): PriritroApplication = instance
    }

    fun getInit(): Init? = init

    @Suppress("VIRTUAL_MEMBER_HIDDEN") // android-all holds Context's hidden getUserId()
    fun getUserId(): Long {
        if (Companion.userId == 0L) {
            val user = SessionHelper.getUser(this)
            if (user != null) {
                Companion.userId = user.id
            }
        }
        return Companion.userId
    }

    /**
     * An empty cached token also counts as missing, so SessionHelper is asked again; whatever it
     * returns, even null, is cached and returned.
     */
    fun getSessionToken(): String? {
        if (sessionToken.isNullOrEmpty()) {
            sessionToken = SessionHelper.getSessionToken(this)
        }
        return sessionToken
    }

    fun getCurrency(): Currency? {
        // Unlike the token, only null triggers a reload, so after setCurrency(null) or logout the
        // next call reads SessionHelper again.
        if (currency == null) {
            currency = SessionHelper.getCurrency(this)
        }
        return currency
    }

    fun getLanguageCode(): String? {
        if (languageCode.isNullOrEmpty()) {
            languageCode = getString(R.string.language_code)
        }
        return languageCode
    }

    fun isConnectedToNetwork(): Boolean {
        return instance.hasActiveNetwork()
    }

    fun hasSessionToken(): Boolean {
        return !getSessionToken().isNullOrEmpty()
    }

    fun clearUserData() {
        sessionToken = null
        Companion.userId = 0
        SessionHelper.clearSession(this)
    }

    fun isSessionExpired(): Boolean {
        // Example: if setInit ran at 1000000 ms, this is false at 1300000 and true from 1300001,
        // because the difference must exceed 300000.
        return System.currentTimeMillis() - lastSessionTimeMillis > sessionTimeoutMillis
    }

    /** Whether the screens offer their help walkthrough. */
    fun isWalkThroughEnabled(): Boolean = resources.getBoolean(R.bool.walkthrough_enabled)

    fun getBaseUrl(): String? {
        if (baseUrl.isNullOrEmpty()) {
            baseUrl = getString(R.string.base_url)
        }
        return baseUrl
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Published before InitService and Koin start, so code they run can reach the application
        // through instance.
        instance = this
        //Initialize services
        InitService.initialize(this)
        //Initialize dependency injection
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@PriritroApplication)
            modules(listOf(AppModules.appModule()))
        }
    }

    fun logout() {
        clearUserData()
        LoginManager.getInstance().logOut()
        sessionToken = null
        currency = null
        SessionHelper.clearSession(this)
        // Local receivers registered for this action learn that the user is now logged out.
        val sessionChangedIntent = Intent("com.priritro.android.userstatuschanged")
        LocalBroadcastManager.getInstance(this).sendBroadcast(sessionChangedIntent)

        // Intercom is reset and re-registered as an anonymous user with English forced as its
        // language, instead of the resource language used at log-in.
        Intercom.client().reset()
        Intercom.client().registerUnidentifiedUser()
        val userAttributes = UserAttributes.Builder()
            .withLanguageOverride("en")
            .build()

        Intercom.client().updateUser(userAttributes)
        SessionHelper.setUserFlag(this, false)
        PushRegistrar.unregisterUser(applicationContext)
    }

    fun setInit(value: Init) {
        init = value
        // Each new Init restarts the five-minute window checked by isSessionExpired.
        lastSessionTimeMillis = System.currentTimeMillis()
    }

    fun onUserLoggedIn(user: UserLight?) {
        // A null user leaves every cache and external service unchanged.
        if (user == null) {
            return
        }

        SessionHelper.saveUser(this, user)
        // Caching the id here means getUserId returns it without consulting SessionHelper.
        Companion.userId = user.id

        AnalyticsTracker.identifyUser(user.id)

        val userAttributes = UserAttributes.Builder()
            .withLanguageOverride(getString(R.string.language_code))
            .withEmail(user.email)
            .withName(user.firstname)
            .build()

        AnalyticsTracker.updateUser(userAttributes)
        trackUserIdentity(user.id, user.email, user.fullName)
        SessionHelper.setUserFlag(this, false)
        // Link push notifications to the logged-in user.
        PushRegistrar.registerUser(applicationContext, user.id)
    }

    private fun trackUserIdentity(id: Long, email: String?, name: String) {
        UserIdentityReporter.report(id, email, name)
    }

    fun setSessionToken(token: String) {
        sessionToken = token
        // Kept in both places so getSessionToken can refill the cache from SessionHelper when the
        // field is empty.
        SessionHelper.saveSessionToken(this, token)
    }

    fun setCurrency(value: Currency?) {
        currency = value
    }

    /**
     * Check if the device has an active network.
     *
     * @return true if it does.
     */
    fun hasActiveNetwork(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which gives false; otherwise
        // the result is whether that network is connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


}

/*
 * Keeps the session in one private preferences file: the token, the user and the currency (the
 * last two as JSON through Gson), and boolean flags that default to false. Every read goes to the
 * preferences again, so a value saved with apply is seen by the next read in the same process.
 */
package com.priritro.android.helpers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.priritro.android.models.Currency
import com.priritro.android.user.UserLight

/**
 * The stored session: token, user, chosen currency and the session flags, in shared preferences.
 */
object SessionHelper {
    /**
     * All keys live in this one file; clearSession removes only the token and user keys.
     */
    private const val PREFS = "session"
    private const val KEY_TOKEN = "session_token"
    private const val KEY_USER = "user"
    private const val KEY_CURRENCY = "currency"
    private const val KEY_HOST_MODE = "host_mode"
    private const val KEY_STARTED_AFTER_SIGN_UP = "started_after_sign_up"
    private const val KEY_PUSH_DISABLED = "push_registration_disabled"

    private val gson = Gson()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Null until saveSessionToken runs, and null again after clearSession.
     */
    @JvmStatic
    fun getSessionToken(context: Context): String? = prefs(context).getString(KEY_TOKEN, null)

    @JvmStatic
    fun saveSessionToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply()
    }

    /**
     * Null when no user was saved; the JSON is parsed again on every call.
     */
    @JvmStatic
    fun getUser(context: Context): UserLight? =
        prefs(context).getString(KEY_USER, null)?.let { gson.fromJson(it, UserLight::class.java) }

    @JvmStatic
    fun saveUser(context: Context, user: UserLight) {
        prefs(context).edit().putString(KEY_USER, gson.toJson(user)).apply()
    }

    /** The currency the user chose, else the user's account currency, else the euro. */
    @JvmStatic
    fun getCurrency(context: Context): Currency? =
        prefs(context).getString(KEY_CURRENCY, null)?.let { gson.fromJson(it, Currency::class.java) } ?: getUser(context)?.currency
            ?: Currency("€", "EUR", "Euro", 2)

    /**
     * A saved currency takes precedence over the user's currency in getCurrency, and it survives
     * clearSession.
     */
    @JvmStatic
    fun saveCurrency(context: Context, currency: Currency) {
        prefs(context).edit().putString(KEY_CURRENCY, gson.toJson(currency)).apply()
    }

    /**
     * False until setUserFlag sets it.
     */
    @JvmStatic
    fun isHostMode(context: Context): Boolean = prefs(context).getBoolean(KEY_HOST_MODE, false)

    /** The host mode flag: true while the user works in the host's screens. */
    @JvmStatic
    fun setUserFlag(context: Context, hostMode: Boolean) {
        prefs(context).edit().putBoolean(KEY_HOST_MODE, hostMode).apply()
    }

    /** The next home screen follows a sign-up (it shows the onboarding). */
    @JvmStatic
    fun setStartedAfterSignUp(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(KEY_STARTED_AFTER_SIGN_UP, value).apply()
    }

    /**
     * Stays true once set, until it is set to false again.
     */
    @JvmStatic
    fun isStartedAfterSignUp(context: Context): Boolean = prefs(context).getBoolean(KEY_STARTED_AFTER_SIGN_UP, false)

    /** Whether this device keeps out of push registration. */
    @JvmStatic
    fun isPushRegistrationDisabled(context: Context): Boolean = prefs(context).getBoolean(KEY_PUSH_DISABLED, false)

    /** Forgets the token and the user; the chosen currency stays. */
    @JvmStatic
    fun clearSession(context: Context) {
        // Host mode, the sign-up flag and the push flag are kept as well.
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
    }
}

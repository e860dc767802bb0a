/*
 * Logged out, the currency is stored only on the phone. Logged in, the API update goes first, and
 * the returned user and the local copies follow in one Completable.
 */
package com.priritro.android.user.preferences

import android.content.Context
import com.priritro.android.PriritroApplication
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.models.Currency
import com.priritro.android.user.UserService
import io.reactivex.Completable

/**
 * Keeps the user's chosen currency: prices are shown in it from then on. A logged-in user's
 * account takes it at the API; logged out, it is kept on the phone only.
 */
class CurrencySaver(private val context: Context) {
    fun setCurrency(currency: Currency): Completable {
        val kept = Completable.fromAction {
            SessionHelper.saveCurrency(context, currency)
            PriritroApplication.instance.setCurrency(currency)
        }
        val user = SessionHelper.getUser(context)
        if (user == null || !PriritroApplication.instance.hasSessionToken()) return kept
        user.currency = currency
        // The returned user is saved, then ignoreElement drops it. andThen runs kept only after
        // the update succeeds, so an API error leaves the saved and app-wide currency unchanged.
        return UserService.updateUser(user).doOnSuccess { SessionHelper.saveUser(context, it.user) }.ignoreElement().andThen(kept)
    }
}

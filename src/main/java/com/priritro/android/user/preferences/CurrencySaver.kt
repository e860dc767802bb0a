package com.priritro.android.user.preferences

import android.content.Context
import com.priritro.android.PriritroApplication
import com.priritro.android.helpers.SessionHelper
import com.priritro.android.models.Currency
import io.reactivex.Completable

/** Keeps the user's chosen currency: prices are shown in it from then on. */
class CurrencySaver(private val context: Context) {
    fun setCurrency(currency: Currency): Completable = Completable.fromAction {
        SessionHelper.saveCurrency(context, currency)
        PriritroApplication.instance.setCurrency(currency)
    }
}

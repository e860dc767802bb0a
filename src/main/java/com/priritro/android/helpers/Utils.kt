/*
 * Rounds prices to whole units for display and appends the currency string when a currency is
 * given.
 */
package com.priritro.android.helpers

import com.priritro.android.models.Currency
import java.math.BigDecimal
import java.util.Locale

/**
 * Rounded price text. Prices are in the currency's minor unit (cents for two decimals).
 */
object Utils {
    @JvmStatic
    fun getRoundedPrice(price: Int, currency: Currency?): String {
        // 2550 with 2 decimals is 25.50, which rounds half up to "26"; with no currency the price
        // is taken as whole units.
        val amount = BigDecimal.valueOf(price.toLong(), currency?.decimalPoint ?: 0)
        return withCurrency(amount.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString(), currency)
    }

    internal fun withCurrency(amount: String, currency: Currency?): String =
        if (currency == null) amount else "$amount ${currency.stringValue}"
}

package com.priritro.android.helpers

import com.priritro.android.models.Currency
import java.math.BigDecimal
import java.util.Locale

/**
 * Price text. Prices are in the currency's minor unit (cents for two decimals).
 */
object Utils {
    @JvmStatic
    fun getPrice(price: Int, currency: Currency?): String {
        val decimals = currency?.decimalPoint ?: 0
        val amount = BigDecimal.valueOf(price.toLong(), decimals)
        return withCurrency(String.format(Locale.US, "%.${decimals}f", amount), currency)
    }

    @JvmStatic
    fun getRoundedPrice(price: Int, currency: Currency?): String {
        val amount = BigDecimal.valueOf(price.toLong(), currency?.decimalPoint ?: 0)
        return withCurrency(amount.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString(), currency)
    }

    private fun withCurrency(amount: String, currency: Currency?): String =
        if (currency == null) amount else "$amount ${currency.stringValue}"
}

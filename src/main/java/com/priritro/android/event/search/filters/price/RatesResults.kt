/*
 * Holds Gson-mapped exchange rates keyed by currency code. currencies lists the keys, and getRate
 * parses one rate to Float.
 */
package com.priritro.android.event.search.filters.price

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.NoSuchElementException

@Keep
class RatesResults(@field:SerializedName("rates") val rates: Map<String, String>) {

    val currencies: List<String>
        get() = rates.keys.toMutableList()

    fun getRate(key: String): Float {
        // Unknown currencies fall back to a rate of 1
        var value = "1"
        try {
            // getValue throws for an absent key, and the catch keeps the default. A rate that is
            // not numeric still makes toFloat throw.
            value = rates.getValue(key)
        } catch (e: NoSuchElementException) {
        }
        return value.toFloat()
    }
}

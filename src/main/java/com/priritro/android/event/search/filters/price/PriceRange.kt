/*
 * Defines the price-range choices as a sealed Parcelable hierarchy, so each range can be passed
 * between components. Each subclass carries optional min and max bounds and builds its label from
 * a string-resource format. Only MAX_50 and MAX_35 pass both bounds. MAX_20 passes only max,
 * MORE_THAN_50 only min, and ALL passes neither. The currency is read from the application
 * singleton each time a label is built.
 */
package com.priritro.android.event.search.filters.price

import android.content.Context
import android.os.Parcelable
import com.priritro.android.R
import com.priritro.android.PriritroApplication
import kotlinx.android.parcel.Parcelize

sealed class PriceRange(open val min: Int?, open val max: Int?) : Parcelable {

    abstract fun display(context: Context): String

    @Parcelize
    class MAX_50(override val min: Int?, override val max: Int?) : PriceRange(min, max) {
        override fun display(context: Context): String {
            // The currency is looked up on every call rather than stored, so the label follows the
            // application's current currency.
            val currency = PriritroApplication.instance.getCurrency()?.stringValue
            return String.format(context.getString(R.string.price_range_format), currency, min, max)
        }
    }

    @Parcelize
    class MAX_35(override val min: Int?, override val max: Int?) : PriceRange(min, max) {
        override fun display(context: Context): String {
            val currency = PriritroApplication.instance.getCurrency()?.stringValue
            return String.format(context.getString(R.string.price_range_format), currency, min, max)
        }
    }

    @Parcelize
    class MAX_20(override val min: Int?, override val max: Int?) : PriceRange(min, max) {
        override fun display(context: Context): String {
            val currency = PriritroApplication.instance.getCurrency()?.stringValue
            return String.format(context.getString(R.string.twenty_less), currency, max)
        }
    }

    @Parcelize
    class MORE_THAN_50(override val min: Int?) : PriceRange(min, null) {

        override fun display(context: Context): String {
            val currency = PriritroApplication.instance.getCurrency()?.stringValue
            return String.format(context.getString(R.string.fifty_more), currency, min)
        }
    }

    @Parcelize
    class ALL : PriceRange(null, null) {
        override fun display(context: Context): String {
            return String.format(context.getString(R.string.all_prices))
        }
    }


}

/*
 * Holds the criteria of an event search and turns them into strings for display and for request
 * parameters. The date bounds come from scanning the selected DateFilter entries and formatting
 * the earliest and latest with ApiUtils.DATE_FORMAT. List filters are joined into comma-separated
 * titles for labels or ids for values. The object can cross Android component boundaries as a
 * Parcelable: writeToParcel writes the fields in a fixed order and QueryFilterCreator reads them
 * back in that same order, so both sides must change together.
 */
package com.priritro.android.event.search.filters

import android.os.Parcel
import android.os.Parcelable
import com.priritro.android.data.ApiUtils
import com.priritro.android.event.search.filters.cuisine.FoodFilter
import com.priritro.android.event.search.filters.date.DateFilter
import com.priritro.android.event.search.filters.language.LanguageFilter
import com.priritro.android.event.search.filters.price.PriceRange
import com.priritro.android.event.search.filters.type.EventType
import java.util.Date

/**
 * Fields are var and the lists are mutable, so callers change the filter in place; the lists start
 * empty, and only datesSelected's type also allows null.
 */
data class QueryFilter(
        var nbGuests: Int? = null,
        var datesSelected: MutableList<DateFilter>? = mutableListOf(),
        var eventTypes: MutableList<EventType> = mutableListOf(),
        var dietaries: MutableList<FoodFilter> = mutableListOf(),
        var foodtypes: MutableList<FoodFilter> = mutableListOf(),
        var hostspeaks: MutableList<LanguageFilter> = mutableListOf(),
        var priceRange: PriceRange = PriceRange.ALL(),
        var priceMin: Int? = null,
        var priceMax: Int? = null
) : Parcelable {

    /**
     * Clears the guest count, dates, event types and the food and language lists, and returns the
     * price range to ALL; datesSelected must be non-null here, since the !! throws otherwise.
     */
    fun reset() {
        datesSelected!!.clear()
        nbGuests = null
        eventTypes.clear()
        priceRange = PriceRange.ALL()
        foodtypes.clear()
        dietaries.clear()
        hostspeaks.clear()
    }

    val maxDate: String?
        get() {
            // Returns null when no dates are selected. For example, dates on the 3rd, 9th and 5th
            // give the 9th, formatted with ApiUtils.DATE_FORMAT.
            var latest: Date? = null
            // 0 means that no date has been looked at yet
            var latestTime: Long = 0
            // orEmpty treats a null datesSelected as an empty list, so the getter returns null
            // instead of throwing.
            for (dateFilter in datesSelected.orEmpty()) {
                val date = dateFilter.date
                if (latestTime == 0L) {
                    latestTime = date.time
                    latest = date
                } else if (date.time > latestTime) {
                    latestTime = date.time
                    latest = date
                }
            }
            return if (latest != null) ApiUtils.DATE_FORMAT.format(latest) else null
        }

    val minDate: String?
        get() {
            // Mirrors maxDate but keeps the smallest time, so dates on the 3rd, 9th and 5th give
            // the 3rd; null when no dates are selected.
            var earliest: Date? = null
            // 0 means that no date has been looked at yet
            var earliestTime: Long = 0
            for (dateFilter in datesSelected.orEmpty()) {
                val date = dateFilter.date
                if (earliestTime == 0L) {
                    earliestTime = date.time
                    earliest = date
                } else if (date.time < earliestTime) {
                    earliestTime = date.time
                    earliest = date
                }
            }
            return if (earliest != null) ApiUtils.DATE_FORMAT.format(earliest) else null
        }

    /**
     * The Labels getters give an empty string when nothing is chosen, while the matching Values
     * getters give null for the same case.
     */
    val eventTypesLabels: String
        get() = concatEventTypeTitles(eventTypes)

    val eventTypesValues: String?
        get() = concatEventTypeValues(eventTypes)

    val foodTypesLabels: String
        get() = concatFilterTitles(foodtypes)

    val foodTypesValue: String?
        get() = concatFilterIds(foodtypes)

    val languagesLabel: String
        get() = concatFilterTitles(hostspeaks)

    val languagesValue: String?
        get() = concatFilterIds(hostspeaks)

    val dietsTypesLabel: String
        get() = concatFilterTitles(dietaries)

    val dietsValue: String?
        get() = concatFilterIds(dietaries)

    private fun concatEventTypeValues(eventTypes: List<EventType>): String? {
        if (eventTypes.isEmpty()) {
            return null
        }
        val valuesBuilder = StringBuilder()
        // Destructuring takes component1 of each EventType; for components a and b the builder
        // holds "a,b," and deleting the last character gives "a,b".
        for ((first) in eventTypes) {
            valuesBuilder.append(first)
            valuesBuilder.append(",")
        }
        valuesBuilder.deleteCharAt(valuesBuilder.length - 1)
        return valuesBuilder.toString()
    }

    private fun concatEventTypeTitles(eventTypes: List<EventType>): String {
        if (eventTypes.isEmpty()) {
            return ""
        }
        val valuesBuilder = StringBuilder()
        // Uses component2 of each EventType, joined with a comma and a space; removing the last
        // two characters drops the final separator, so titles X and Y give "X, Y".
        for ((_, second) in eventTypes) {
            valuesBuilder.append(second)
            valuesBuilder.append(", ")
        }
        valuesBuilder.delete(valuesBuilder.length - 2, valuesBuilder.length)
        return valuesBuilder.toString()
    }

    /**
     * Takes a list of Filter, so the food and language lists can share it; it uses the same
     * join-and-trim as the event type values, with each filter's id.
     */
    private fun concatFilterIds(filters: List<Filter>): String? {
        if (filters.isEmpty()) {
            return null
        }
        val valuesBuilder = StringBuilder()
        for (filter in filters) {
            valuesBuilder.append(filter.id)
            valuesBuilder.append(",")
        }
        valuesBuilder.deleteCharAt(valuesBuilder.length - 1)
        return valuesBuilder.toString()
    }

    /**
     * Joins each filter's title with ", " and trims the trailing separator; returns an empty
     * string, not null, for an empty list.
     */
    private fun concatFilterTitles(filters: List<Filter>): String {
        if (filters.isEmpty()) {
            return ""
        }
        val valuesBuilder = StringBuilder()
        for (filter in filters) {
            valuesBuilder.append(filter.title)
            valuesBuilder.append(", ")
        }
        valuesBuilder.delete(valuesBuilder.length - 2, valuesBuilder.length)
        return valuesBuilder.toString()
    }

    /**
     * 0 tells Android that the flattened data carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // nullable values are preceded by a 1/0 presence flag
        if (nbGuests != null) {
            dest.writeInt(1)
            dest.writeInt(nbGuests!!)
        } else {
            dest.writeInt(0)
        }
        // Each list is written as its size followed by its items, which lets the reader presize
        // the list and loop; datesSelected must be non-null or the !! throws.
        dest.writeInt(datesSelected!!.size)
        for (date in datesSelected!!) {
            dest.writeParcelable(date, flags)
        }
        dest.writeInt(eventTypes.size)
        for (eventType in eventTypes) {
            dest.writeParcelable(eventType, flags)
        }
        dest.writeInt(dietaries.size)
        for (dietary in dietaries) {
            dest.writeParcelable(dietary, flags)
        }
        dest.writeInt(foodtypes.size)
        for (tag in foodtypes) {
            dest.writeParcelable(tag, flags)
        }
        dest.writeInt(hostspeaks.size)
        for (language in hostspeaks) {
            dest.writeParcelable(language, flags)
        }
        // Written between the lists and the price bounds; createFromParcel reads it at the same
        // position.
        dest.writeParcelable(priceRange, flags)
        if (priceMin != null) {
            dest.writeInt(1)
            dest.writeInt(priceMin!!)
        } else {
            dest.writeInt(0)
        }
        if (priceMax != null) {
            dest.writeInt(1)
            dest.writeInt(priceMax!!)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryFilter> = QueryFilterCreator()
    }









    class QueryFilterCreator : Parcelable.Creator<QueryFilter> {
        override fun createFromParcel(source: Parcel): QueryFilter {
            var nbGuests: Int? = null
            val nbGuestsExists = source.readInt()
            if (nbGuestsExists != 0) {
                nbGuests = source.readInt()
            }
            var nbDates = source.readInt()
            val datesSelected = ArrayList<DateFilter>(nbDates)
            // The post-decrement runs the body exactly nbDates times: with 2 the checks see 2 and
            // 1, then stop at 0.
            while (nbDates-- > 0) {
                // Items are read with QueryFilter's class loader so the concrete filter classes
                // can be found.
                datesSelected.add(source.readParcelable<DateFilter>(QueryFilter::class.java.classLoader))
            }
            var nbEventTypes = source.readInt()
            val eventTypes = ArrayList<EventType>(nbEventTypes)
            while (nbEventTypes-- > 0) {
                eventTypes.add(source.readParcelable<EventType>(QueryFilter::class.java.classLoader))
            }

            var nbDietaries = source.readInt()
            val dietaries = ArrayList<FoodFilter>(nbDietaries)
            while (nbDietaries-- > 0) {
                dietaries.add(source.readParcelable<FoodFilter>(QueryFilter::class.java.classLoader))
            }

            var nbTags = source.readInt()
            val tags = ArrayList<FoodFilter>(nbTags)
            while (nbTags-- > 0) {
                tags.add(source.readParcelable<FoodFilter>(QueryFilter::class.java.classLoader))
            }

            var nbLanguages = source.readInt()
            val languages = ArrayList<LanguageFilter>(nbLanguages)
            while (nbLanguages-- > 0) {
                languages.add(source.readParcelable<LanguageFilter>(QueryFilter::class.java.classLoader))
            }
            // Read after the five lists and before the price bounds, matching the write order.
            val priceRange = source.readParcelable<PriceRange>(QueryFilter::class.java.classLoader)

            var priceMin: Int? = null
            val priceMinExists = source.readInt()
            if (priceMinExists != 0) {
                priceMin = source.readInt()
            }
            var priceMax: Int? = null
            val priceMaxExists = source.readInt()
            if (priceMaxExists != 0) {
                priceMax = source.readInt()
            }
            // Argument order follows the constructor, where dietaries come before food types; the
            // list read as tags fills foodtypes.
            return QueryFilter(nbGuests, datesSelected, eventTypes, dietaries, tags, languages, priceRange, priceMin, priceMax)
        }

        /**
         * Required by Parcelable.Creator for typed arrays; entries start as null.
         */
        override fun newArray(size: Int): Array<QueryFilter?> {
            return arrayOfNulls(size)
        }
    }

}

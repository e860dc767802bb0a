/*
 * Converts dates to and from the API's text form, using US-locale patterns so that the text does
 * not depend on the device's locale.
 */
package com.priritro.android.data

import org.joda.time.LocalDate
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The API's date formats: days as yyyy-MM-dd, months as yyyy-MM.
 */
object ApiUtils {
    @JvmField
    val DATE_FORMAT: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @JvmField
    val DATE_FORMAT_MONTH: DateFormat = SimpleDateFormat("yyyy-MM", Locale.US)

    @JvmStatic
    fun formatDate(date: Date?): String? = date?.let { DATE_FORMAT.format(it) }

    @JvmStatic
    fun formatDate(date: LocalDate): String = date.toString("yyyy-MM-dd")

    /** Null for a null or malformed date. */
    @JvmStatic
    fun parseDate(date: String?): Date? {
        date ?: return null
        // DateFormat.parse reads from the start of the text, so text that does not begin with a
        // readable date gives null instead of an exception.
        return try {
            DATE_FORMAT.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun parseLocalDate(date: String?): LocalDate = LocalDate.parse(date)
}

/*
 * Formats Dates for the API and for the screen, and tells whether a date falls tomorrow. Each call
 * builds a new SimpleDateFormat, so no formatter instance is shared between threads.
 */
package util

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatter {

    /**
     * The API's date form.
     */
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /**
     * A date as the user reads it, in the device's locale.
     */
    fun format(date: Date, context: Context): CharSequence =
        DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY)

    /**
     * Uses the device locale and time zone on a 24-hour clock, so a quarter past nine in the
     * evening comes out as 21:15.
     */
    fun formatTime(date: Date): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

    fun formatDate(date: Date): String = SimpleDateFormat("dd.MM", Locale.getDefault()).format(date)

    /**
     * Only the calendar year and day of year are compared, so the time of day never matters. On a
     * year's last day, tomorrow's YEAR has already rolled over to the next year.
     */
    fun isTomorrow(date: Date): Boolean {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val day = Calendar.getInstance().apply { time = date }
        return tomorrow.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                tomorrow.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }
}

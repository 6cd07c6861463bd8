/*
 * Turns route timetables into colored RouteSchedule rows. buildSchedules passes each Schedule to
 * buildRouteSchedule, which splits its minute values into previous-day, same-day and next-day hour
 * groups. formatMinutes and colorText then render each value as a colored "HH:MM" span,
 * highlighting those above a threshold that Date.minutes derives from the passed date. The three
 * colors are resolved once, when the formatter is built.
 */
package app.schedule

import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import java.util.Date
import javax.inject.Inject
import ru.lorririx.volga.model.Schedule
import ru.datapax.yaroslavl.R
import sc.RouteSchedule
import sc.RouteSchedule.HourGroup

class ScheduleFormatter @Inject constructor(context: Application) {

    private val primaryColor: Int = ContextCompat.getColor(context, R.color.textPrimary)
    private val whiteColor: Int = ContextCompat.getColor(context, android.R.color.white)
    private val secondaryColor: Int = ContextCompat.getColor(context, R.color.textSecondary)

    /**
     * Whole minutes from this date until now, truncated toward zero: a date 90.5 minutes ago gives
     * 90, and a future date gives a negative value.
     */
    private fun Date.minutes(): Int {
        val t: Long = System.currentTimeMillis() - this.time
        return (t / 60000).toInt()
    }

    private fun List<Int>.formatMinutes(
        hour: Int, timeLast: Int, whiteText: Boolean
    ): Spannable = this
        .joinTo(SpannableStringBuilder(),
            separator = "    ",) {
            // The hour comes from the caller, so only the minute within the hour is taken from the
            // value: with hour 7, 425 renders as "07:05" and is highlighted only when it exceeds
            // timeLast.
            val minute = it % 60
            "%02d:%02d".format(hour, minute).colorText(it > timeLast, whiteText)
        }

    /**
     * When highlighted is false the text is always secondary, whatever whiteText is. whiteText
     * only swaps primary for white.
     */
    private fun String.colorText(highlighted: Boolean, whiteText: Boolean): Spannable {
        val text: Spannable = SpannableString(this)
        text.setSpan(ForegroundColorSpan(
            when {
                !highlighted -> secondaryColor
                whiteText -> whiteColor
                else -> primaryColor
            }), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return text
    }

    // Timetable values are minutes from midnight: negative ones belong to the previous day,
    // values past 24 * 60 to the next day.
    private fun buildRouteSchedule(schedule: Schedule, last: Date, whiteText: Boolean): RouteSchedule {
        fun normalizeHour(h: Int) = if (h >= 24) h - 24 else h

        val timeLast = last.minutes()

        // Shifting forward one day turns -30 into 1410, shown under hour 23 as "23:30"; the
        // threshold 1441 lies above every shifted value, so these groups are never highlighted.
        val left = schedule.timeTable
                .filter { it < 0 }
                .map { 1440 + it }
                .sorted()
                .groupBy { it / 60 }
                .toSortedMap()
                .map { (hour, minutes) ->
                    val normHour = normalizeHour(hour)
                    HourGroup(
                            hour = normHour.toString().colorText(highlighted = false, whiteText = whiteText),
                            minutes = minutes.formatMinutes(normHour, 1441, whiteText),
                            isLeftGroup = false)
                }

        val center = schedule.timeTable
                .filter { it >= 0 && it <= 24 * 60 }
                .sorted()
                .groupBy { it / 60 }
                .toSortedMap()
                .map { (hour, minutes) ->
                    val hasNext = minutes.last() > timeLast
                    val normHour = normalizeHour(hour)
                    HourGroup(
                            hour = normHour.toString().colorText(highlighted = hasNext, whiteText = whiteText),
                            minutes = minutes.formatMinutes(normHour, timeLast, whiteText),
                            isLeftGroup = hasNext)
                }

        // normalizeHour pulls these back one day (1470 gives hour 24, shown as "00:30"), and
        // threshold -1 highlights every minute.
        val right = schedule.timeTable
                .filter { it > 24 * 60 }
                .sorted()
                .groupBy { it / 60 }
                .toSortedMap()
                .map { (hour, minutes) ->
                    val normHour = normalizeHour(hour)
                    HourGroup(
                            hour = normHour.toString().colorText(highlighted = true, whiteText = whiteText),
                            minutes = minutes.formatMinutes(normHour, -1, whiteText),
                            isLeftGroup = true)
                }


        // Groups run previous day, same day, next day, each in ascending hour order.
        return RouteSchedule(
            routeId = schedule.routeId,
            hourGroups = left + center + right)
    }

    fun buildSchedules(schedule: List<Schedule>, date: Date, whiteText: Boolean = false) =
            schedule.map { buildRouteSchedule(it, date, whiteText) }
}

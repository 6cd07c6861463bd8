package sc

import android.text.Spannable

/**
 * A route's timetable for one day, by hour.
 */
data class RouteSchedule(val routeId: Long, val hourGroups: List<HourGroup>) {
    /**
     * One hour's departures; [isLeftGroup] marks an hour that still has departures ahead.
     */
    data class HourGroup(val hour: Spannable, val minutes: Spannable, val isLeftGroup: Boolean)
}

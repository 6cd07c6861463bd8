/*
 * Binds one hour group per row, with the hour and its minutes shown as prepared Spannables.
 */
package scheduleadapters

import adapters.SimpleItemsAdapter
import android.view.View
import android.widget.TextView
import ru.datapax.yaroslavl.R
import sc.RouteSchedule

/** The day's timetable, one row per hour. */
class ScheduleAdapter : SimpleItemsAdapter<RouteSchedule.HourGroup>(R.layout.maps_schedule_item) {
    /**
     * Timetable rows are reported as not clickable.
     */
    override fun isClickable() = false

    override fun bind(view: View, item: RouteSchedule.HourGroup) {
        view.findViewById<TextView>(R.id.hourLabel).text = item.hour
        view.findViewById<TextView>(R.id.minutesLabel).text = item.minutes
    }
}

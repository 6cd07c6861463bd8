/*
 * Converts Arrival records into ArrivalViewData items whose time text depends on how far off the
 * arrival is. format and formatCompact work out the whole minutes to arrival and pick one label in
 * a when chain, and buildItem copies the vehicle, station, plate and accessibility fields.
 * summarize formats a list, drops nulls and folds the rest through mergeItems, so the first
 * arrival's label leads.
 */
package app.arrivals

import android.text.format.DateUtils
import app.transit.ArrivalViewData
import util.DateFormatter
import util.ResourceManager
import ru.lorririx.volga.model.Arrival
import ru.datapax.yaroslavl.R
import java.util.Date
import java.util.Locale

class ArrivalFormatter(
    private val resourceProvider: ResourceManager,
) {
    /**
     * Read once at construction and lowercased with the default locale; it becomes the main label,
     * with the clock time as extra.
     */
    private val tomorrow = resourceProvider.getString(R.string.tomorrow).lowercase(Locale.getDefault())

    private fun buildItem(
        arrival: Arrival,
        time: String,
        extraTime: String? = null,
    ) = ArrivalViewData(
        vehicleId = arrival.vehicleId,
        stationId = arrival.stationId,
        regNumber = arrival.licenseNumber,
        time = time,
        extraTime = extraTime,
        disabledSupport = arrival.disabledSupport,
    )

    // Keeps the first item and lists at most two of the next known times as its extra time
    private fun mergeItems(items: List<ArrivalViewData>): ArrivalViewData? {
        val first = items.firstOrNull() ?: return null
        // The list starts with the first item's own extraTime, which may be null. For items "5
        // min", "12:40", "tomorrow" with "07:05", and "13:00", the list is [null, "12:40",
        // "07:05", "13:00"] and the result is "12:40, 07:05". If every value is null it is an
        // empty string.
        val times = mutableListOf(first.extraTime).apply {
            addAll(items
                .filterIndexed { index, _ -> index > 0 }
                .map { it.extraTime ?: it.time })
        }
        return ArrivalViewData(
            vehicleId = first.vehicleId,
            stationId = first.stationId,
            regNumber = first.regNumber,
            time = first.time,
            extraTime = times.filterNotNull().take(2).joinToString { it },
            disabledSupport = first.disabledSupport
        )
    }

    fun summarize(arrivals: List<Arrival>): ArrivalViewData? {
        return mergeItems(arrivals.mapNotNull(::format))
    }

    fun format(arrival: Arrival?): ArrivalViewData? {
        if (arrival == null) return null
        val time = arrival.time ?: Date()
        // Integer division truncates, so 90 seconds ahead gives 1 and 59 seconds gives 0. A
        // missing time falls back to now, but its own branch catches it first.
        val diffTime = (time.time - System.currentTimeMillis()) / (1000 * 60)
        return when {
            arrival.comment.isNotEmpty() -> buildItem(arrival, arrival.comment)
            arrival.time == null -> buildItem(arrival, "")
            diffTime <= 0 -> buildItem(arrival, resourceProvider.getString(R.string.arriving))
            diffTime <= 30 -> buildItem(
                arrival,
                resourceProvider.getString(R.string.minutes_compact_format, diffTime)
            )
            DateUtils.isToday(time.time) -> buildItem(arrival, DateFormatter.formatTime(time))
            DateFormatter.isTomorrow(time) -> buildItem(arrival, tomorrow, DateFormatter.formatTime(time))
            else -> buildItem(arrival, DateFormatter.formatDate(time), DateFormatter.formatTime(time))
        }
    }

    fun formatCompact(arrival: Arrival?): ArrivalViewData? {
        if (arrival == null) return null
        val time = arrival.time ?: Date()
        val diffTime = (time.time - System.currentTimeMillis()) / (1000 * 60)
        return when {
            arrival.time == null -> buildItem(arrival, "")
            // Any difference up to 30 minutes, including zero or past arrivals, goes through the
            // minutes format here; there is no comment or arriving case.
            diffTime <= 30 -> buildItem(
                arrival,
                resourceProvider.getString(R.string.minutes_compact_format, diffTime)
            )
            else -> buildItem(arrival, DateFormatter.formatTime(time))
        }
    }
}

package maps

import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/**
 * Shared by the map, blind-list and subscription tests.
 */
object MapsTestSupport {

    /**
     * Makes the default time zone one where it is noon now, so the stand-in's vehicles run and
     * arrivals are minutes away whenever the tests run, and sets the framework's clock (which
     * DateUtils reads) to now. Returns the zone to restore.
     */
    fun noonTimeZone(): TimeZone {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val previous = TimeZone.getDefault()
        val utcMinutes = (System.currentTimeMillis() / 60_000 % 1440).toInt()
        var offset = 12 * 60 - utcMinutes
        if (offset <= -12 * 60) offset += 1440
        val sign = if (offset < 0) "-" else "+"
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(sign, Math.abs(offset) / 60, Math.abs(offset) % 60)))
        return previous
    }

    /** Makes [create] again while another test run holds the stand-in's port. */
    fun <T> retryWhilePortBusy(create: () -> T): T {
        repeat(300) {
            try {
                return create()
            } catch (e: java.net.BindException) {
                Thread.sleep(200)
            }
        }
        return create()
    }


    /** Taps the row at [index], laying the list out first if it has not been. */
    fun clickRow(recycler: RecyclerView, index: Int) {
        if (recycler.childCount <= index) {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1000, 3000)
        }
        recycler.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

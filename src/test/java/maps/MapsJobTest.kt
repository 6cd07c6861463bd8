/*
 * Drives MapsActivity through a user session against a BackendServer. It covers station markers by
 * area and zoom, the station panel with arrivals, the schedule, the route panel, the route filter
 * and the back stack. Markers are told apart by the type of their placemark's userData. setUp pins
 * the default time zone so arrivals fall around noon, and starts the server with retries while its
 * port is busy. tearDown stops the server and restores the zone.
 */
package maps

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.textfield.TextInputEditText
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
import maps.MapsTestSupport.clickRow
import start.AppStartTest.Companion.waitFor
import mapmodel.StationMarker
import mapmodel.MapVehicle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.maps.widget.schedule.MapsScheduleView
import ru.lorririx.volga.ui.maps.widget.station.MapsStationView
import scheduleadapters.ScheduleAdapter
import stationadapters.VehicleAdapter
import adapters.SearchRoutesAdapter
import java.util.TimeZone

/**
 * The transport map as a user works it, against the stand-in server at about noon.
 */
@RunWith(RobolectricTestRunner::class)
class MapsJobTest {
    private lateinit var server: BackendServer
    /**
     * Holds the zone that tearDown sets back as the default.
     */
    private lateinit var zone: TimeZone

    @Before
    fun setUp() {
        zone = MapsTestSupport.noonTimeZone()
        server = MapsTestSupport.retryWhilePortBusy { BackendServer().apply { start() } }
    }

    @After
    fun tearDown() {
        server.shutdown()
        TimeZone.setDefault(zone)
    }

    @Test
    fun mapShowsStationsVehiclesPanelsScheduleAndFilter() {
        val activity = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        val map = activity.findViewById<MapView>(R.id.mapView).map
        fun marks() = map.mapObjects.placemarks
        // Station markers carry a StationMarker; other placemarks are skipped.
        fun stationIds() = marks().mapNotNull { (it.userData as? StationMarker)?.id }.toSet()
        fun vehicles() = marks().mapNotNull { it.userData as? MapVehicle }
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

        // The start area holds three of the stand-in's stations; zoomed out, all seven and the running vehicles.
        assertEquals(setOf(102L, 103L, 106L), waitFor { stationIds().takeIf { it.isNotEmpty() } })
        // Zoom 11 around the same centre brings all seven stations into view; waitFor holds until
        // the seventh marker appears.
        map.moveByGesture(CameraPosition(Point(57.63, 39.87), 11f, 0f, 0f))
        assertEquals((101L..107L).toSet(), waitFor { stationIds().takeIf { it.size == 7 } })
        // Every vehicle on the map belongs to one of the four known routes.
        assertTrue(waitFor { vehicles().map { it.routeId }.toSet().takeIf { it.isNotEmpty() } }.all { it in setOf(1L, 5L, 7L, 33L) })

        // A station tap: its name, its routes with computed arrivals, only their vehicles.
        marks().first { (it.userData as? StationMarker)?.id == 102L }.tap()
        val stationView = activity.findViewById<MapsStationView>(R.id.stationView)
        val routes = waitFor { (stationView.findViewById<RecyclerView>(R.id.vehiclesRecycler).adapter as VehicleAdapter).items.takeIf { it.isNotEmpty() } }
        assertTrue(shown(R.id.stationPanel))
        assertEquals("Площадь Труда", stationView.findViewById<TextView>(R.id.titleLabel).text.toString())
        // Tapping a station centres the camera on its coordinates.
        assertEquals(Point(57.6262, 39.8699), map.cameraPosition.target)
        assertEquals(setOf("1", "7"), routes.map { it.name }.toSet())
        // Each arrival text is "Arriving" or between 1 and 15 minutes; the 15-minute upper bound
        // matches route 1's interval. The text itself is the failure message.
        routes.forEach { assertTrue(it.arrivals!!.time, it.arrivals!!.time.matches(Regex("Arriving|([1-9]|1[0-5]) min"))) }
        assertTrue(vehicles().all { it.routeId in setOf(1L, 7L) })

        // The schedule: hour groups of route 1 at this stop (05:34 to 23:04); back closes it.
        stationView.findViewById<Button>(R.id.scheduleBtn).performClick()
        val scheduleView = activity.findViewById<MapsScheduleView>(R.id.scheduleView)
        val hours = waitFor {
            (scheduleView.findViewById<RecyclerView>(R.id.scheduleRecycler).adapter as ScheduleAdapter).items.takeIf { it.isNotEmpty() }
        }
        // Worked count: from 05:34 to 23:04 gives the nineteen hours 5 to 23.
        assertEquals((5..23).map { it.toString() }, hours.map { it.hour.toString() })
        // Back closes only the schedule; the station view stays.
        activity.onBackPressed()
        assertTrue(shown(R.id.stationView) && !shown(R.id.scheduleView))

        // A route of the station: its vehicle's panel, the route's stations, only its vehicles.
        clickRow(stationView.findViewById(R.id.vehiclesRecycler), routes.indexOfFirst { it.name == "1" })
        val title = waitFor { activity.findViewById<TextView>(R.id.route_title).text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals("Вокзал – Речной порт", title)
        assertTrue(shown(R.id.vehiclePanel) && !shown(R.id.stationPanel))
        // Route 1 has four stations, and the map keeps only theirs.
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.stationsRecycler).adapter!!.itemCount)
        assertTrue(stationIds().all { it in setOf(101L, 102L, 103L, 106L) })
        waitFor { vehicles().takeIf { list -> list.all { it.routeId == 1L } } }
        val selected = routes.first { it.name == "1" }.getArrivalVehicleId()
        // If the selected vehicle is not on the map yet, the icon check is skipped.
        vehicles().find { it.id == selected }?.let { v ->
            assertEquals(R.drawable.ic_map_vehicle_selected, marks().first { it.userData == v }.icon.resId)
        }

        // The filter narrows routes by query.
        activity.findViewById<Button>(R.id.filterButton).performClick()
        val query = activity.findViewById<TextInputEditText>(R.id.routeText)
        val found = { (activity.findViewById<RecyclerView>(R.id.searchRecycler).adapter as SearchRoutesAdapter).items.map { it.name } }
        // Setting the text runs the filter without a button press.
        query.setText("7")
        assertEquals(listOf("7"), waitFor { found().takeIf { it.isNotEmpty() } })
        query.setText("5")
        // Checked without waiting: once routes have loaded, a new query filters at once.
        assertEquals(listOf("5"), found())
        activity.findViewById<View>(R.id.closeButton).performClick()

        // Back pops the vehicle, then the station, then leaves.
        activity.onBackPressed()
        assertTrue(shown(R.id.stationPanel) && !shown(R.id.vehiclePanel))
        activity.onBackPressed()
        assertTrue(!shown(R.id.stationPanel) && !activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Tests BeaconService without a radio scan. The test takes the one ranging notifier the service
 * registered on the application's BeaconManager, calls it with hand-made beacons, and reads what
 * the service publishes. The first test follows the binder's LiveData list. The second binds the
 * menu's BMS screen to the same service instance, checks the vehicles it lists from a TestBackend,
 * and stops that backend at the end.
 */
package push

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import data.TestBackend
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.services.BeaconService
import ru.lorririx.volga.ui.menu.MenuActivity
import ru.lorririx.volga.ui.ride.RideActivity
import start.AppStartTest.Companion.waitFor

/**
 * The beacon service fed ranging results through the library's own notifier, as a scan does.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconServiceTest {

    /** A ranged iBeacon with battery 90 and temperature 21 in its extra data. */
    private class Ranged(minor: Int, distance: Double, major: Int = 1) : Beacon() {
        /**
         * Beacon's fields are protected, so the subclass sets them directly: identifiers in the
         * order UUID, major, minor, then the distance the service sorts by.
         */
        init {
            mIdentifiers = listOf(Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.fromInt(major), Identifier.fromInt(minor))
            mDistance = distance
            mExtraDataFields = listOf(90L, 21L)
        }
    }

    @Test
    fun listsBeaconsByDistanceAndDropsOneAfterFiveMisses() {
        val controller = Robolectric.buildService(BeaconService::class.java).create().startCommand(0, 1)
        val beacons = (controller.get().onBind(Intent()) as BeaconService.BeaconBinder).beaconsLiveData
        val manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication())
        // single() fails unless the service registered exactly one notifier.
        val notifier = manager.rangingNotifiers.single()
        // A region whose identifiers are all null matches any beacon.
        val region = Region("test", null, null, null)
        // Each call is one scan result. Idling the main looper lets the LiveData update land
        // before the minors are read in list order.
        fun range(vararg found: Beacon): List<String> {
            notifier.didRangeBeaconsInRegion(found.toList(), region)
            shadowOf(Looper.getMainLooper()).idle()
            return beacons.value!!.map { it.id.minor }
        }

        // Minor 2 at 1.5 m is nearer than minor 1 at 5 m, so it comes first.
        assertEquals(listOf("2", "1"), range(Ranged(1, 5.0), Ranged(2, 1.5)))
        assertEquals(90, beacons.value!![0].battery)
        // Minor 1 is now at 0.5 m and moves ahead.
        assertEquals(listOf("1", "2"), range(Ranged(1, 0.5), Ranged(2, 1.5)))
        // Four scans without minor 1 still list it, after minor 2 at 0.2 m.
        repeat(4) { assertEquals(listOf("2", "1"), range(Ranged(2, 0.2))) }
        // The fifth scan in a row without minor 1 removes it.
        assertEquals(listOf("2"), range(Ranged(2, 0.2)))

        // A stopped service ranges no more.
        controller.destroy()
        // Joining both lists checks in one assertion that destroy removed the notifier and every
        // ranged region.
        assertEquals(emptyList<Any>(), manager.rangingNotifiers.toList() + manager.rangedRegions)
    }

    /** The menu's BMS item; bus-101 and tram-71 (stubs/backend/transit.json) and a beacon of no vehicle. */
    @Test
    fun bmsScreenListsTheNearVehiclesNearestFirstAndATapOpensItsRide() {
        val app = RuntimeEnvironment.getApplication()
        val backend = TestBackend(app)
        try {
            backend.signIn("79990003344")
            val service = Robolectric.buildService(BeaconService::class.java).create().startCommand(0, 1).get()
            // bindService for BeaconService now returns this service's binder, so the screen the
            // menu opens reads the instance the test feeds.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BeaconService::class.java), service.onBind(Intent()))
            val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
            val items = menu.findViewById<RecyclerView>(R.id.dashboardRecycler)
            // The BMS row is found by its title, not by its position, and is clicked once waitFor
            // returns it.
            waitFor { (0 until items.childCount).map { items.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.itemTitle).text == app.getString(R.string.menu_bms) } }.performClick()

            val notifier = BeaconManager.getInstanceForApplication(app).rangingNotifiers.single()
            // Beacon 9 is nearest at 0.1 m but belongs to no vehicle, so it must not appear. The
            // major-7 beacon at 0.5 m must come before the one at 2 m.
            notifier.didRangeBeaconsInRegion(listOf(Ranged(101, 2.0), Ranged(71, 0.5, major = 7), Ranged(9, 0.1)), Region("test", null, null, null))
            val list = waitFor { menu.supportFragmentManager.findFragmentById(R.id.container)?.view as? RecyclerView }
            fun texts() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
            // Waits until both rows are bound, since the vehicles arrive from the backend after
            // the scan.
            assertEquals(listOf("Трамвай 71", "Автобус А101АА76"), waitFor { texts().takeIf { it.size == 2 } })

            list.getChildAt(0).performClick()
            // The ride screen is built from the intent that the tap started.
            val ride = Robolectric.buildActivity(RideActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            waitFor { ride.findViewById<TextView>(R.id.routeLabel).text.toString().takeIf { it.endsWith("№7") } }
        } finally {
            // In finally, so the server is shut down even when an assertion fails.
            backend.server.shutdown()
        }
    }
}

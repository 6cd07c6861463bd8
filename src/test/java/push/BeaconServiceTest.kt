package push

import android.content.Intent
import android.os.Looper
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
import ru.lorririx.volga.services.BeaconService

/**
 * The beacon service fed ranging results through the library's own notifier, as a scan does.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconServiceTest {

    /** A ranged iBeacon with battery 90 and temperature 21 in its extra data. */
    private class Ranged(minor: Int, distance: Double) : Beacon() {
        init {
            mIdentifiers = listOf(Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.fromInt(1), Identifier.fromInt(minor))
            mDistance = distance
            mExtraDataFields = listOf(90L, 21L)
        }
    }

    @Test
    fun listsBeaconsByDistanceAndDropsOneAfterFiveMisses() {
        val service = Robolectric.buildService(BeaconService::class.java).create().startCommand(0, 1).get()
        val beacons = (service.onBind(Intent()) as BeaconService.BeaconBinder).beaconsLiveData
        val notifier = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).rangingNotifiers.single()
        val region = Region("test", null, null, null)
        fun range(vararg found: Beacon): List<String> {
            notifier.didRangeBeaconsInRegion(found.toList(), region)
            shadowOf(Looper.getMainLooper()).idle()
            return beacons.value!!.map { it.id.minor }
        }

        assertEquals(listOf("2", "1"), range(Ranged(1, 5.0), Ranged(2, 1.5)))
        assertEquals(90, beacons.value!![0].battery)
        assertEquals(listOf("1", "2"), range(Ranged(1, 0.5), Ranged(2, 1.5)))
        repeat(4) { assertEquals(listOf("2", "1"), range(Ranged(2, 0.2))) }
        assertEquals(listOf("2"), range(Ranged(2, 0.2)))
    }
}

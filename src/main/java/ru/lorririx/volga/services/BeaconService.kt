/*
 * Bound service that ranges nearby Bluetooth beacons with the AltBeacon library and publishes them
 * through the binder's LiveData. onCreate sets up the manager and an iBeacon parser whose
 * extra-data layout supplies battery and temperature fields. onStartCommand then starts ranging,
 * and onCreate must have run first because beaconManager is lateinit. Each ranging callback maps
 * the results to VehicleBeacon, merges them into a list keyed by uuid/major/minor, ages out
 * beacons that stop appearing, sorts by distance and posts a copy.
 */
package ru.lorririx.volga.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.lifecycle.MutableLiveData

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region

class BeaconService : Service() {

    private val binder = BeaconBinder()
    private var beacons = mutableListOf<VehicleBeacon>()
    private lateinit var beaconManager: BeaconManager
    /**
     * Null identifiers make this region match any beacon.
     */
    private val monitoringRegion = Region("myMonitoringUniqueId", null, null, null)

    inner class BeaconBinder : Binder() {
        val beaconsLiveData = MutableLiveData<List<VehicleBeacon>>()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        beaconManager = BeaconManager.getInstanceForApplication(this)
        // The scan-job setting is changed only when no consumer is bound to the manager.
        if (!beaconManager.isAnyConsumerBound()) {
            beaconManager.setEnableScheduledScanJobs(false)
        }
        val iBeaconParser = BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25")
        val altBeaconParser = BeaconParser()
                .setBeaconLayout("x,m:2-3=0115,d:7-7,d:8-8")
        // The second layout only supplies extra data fields for the first parser
        iBeaconParser.addExtraDataParser(altBeaconParser)
        beaconManager.beaconParsers.add(iBeaconParser)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clears earlier state and notifiers so that a repeated start neither stacks callbacks nor
        // keeps beacons from an earlier session.
        beacons = mutableListOf()
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier { beaconsResult, _ ->
            Log.d("BeaconService", "found beacons: " + beaconsResult.size)
            processBeacons(beaconsResult)
            Log.d("BeaconService", "mapped beacons: " + beacons.size)
            // Posts a copy so observers never see the list that later callbacks mutate. postValue
            // is used because the callback is not assumed to run on the main thread.
            binder.beaconsLiveData.postValue(ArrayList(beacons))
        }
        beaconManager.startRangingBeacons(monitoringRegion)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        beaconManager.stopRangingBeacons(monitoringRegion)
        beaconManager.removeAllRangeNotifiers()
        super.onDestroy()
    }

    private fun processBeacons(found: Collection<Beacon>) {
        val beacons: List<VehicleBeacon> = found.map {
            // Index 0 and 1 follow the order of the d: fields in the extra-data layout.
            val battery = it.extraDataFields.getOrNull(0)
            val temperature = it.extraDataFields.getOrNull(1)
            Log.d("BeaconService", "id: " + it.id1
                    + " major: " + it.id2
                    + " minor: " + it.id3
                    + " name: " + it.bluetoothName
                    + " distance: " + it.distance
                    + " battery: " + battery
                    + " temperature: " + temperature)
            VehicleBeacon(BeaconId(
                    uuid = it.id1.toString(),
                    major = it.id2.toString(),
                    minor = it.id3.toString()),
                    distance = it.distance,
                    battery = battery?.toInt())
        }
        mergeBeacons(beacons)
        // Runs after the merge, so a beacon seen in this scan has just been replaced by a fresh
        // object with 5 lives. A beacon missing from 5 callbacks in a row goes 5, 4, 3, 2, 1, 0
        // and is then removed.
        removeStaleBeacons(beacons)
        // Keep the merged list ordered by distance
        if (this.beacons.size > 1) this.beacons.sortWith(DistanceComparator())
    }

    private fun removeStaleBeacons(beacons: List<VehicleBeacon>) {
        val iterator = this.beacons.iterator()
        while (iterator.hasNext()) {
            val beacon = iterator.next()
            if (!beacons.contains(beacon)) {
                beacon.remainingLives -= 1
            }
            if (beacon.remainingLives <= 0) {
                iterator.remove()
            }
        }
    }

    private fun mergeBeacons(found: List<VehicleBeacon>) {
        found.forEach {
            val index = this.beacons.indexOf(it)
            if (index >= 0) {
                // Replacing the entry updates the distance and battery and resets remainingLives
                // to 5.
                this.beacons[index] = it
            } else {
                this.beacons.add(it)
            }
        }
    }

    /**
     * Orders by ascending distance, so the nearest beacon comes first.
     */
    class DistanceComparator : Comparator<VehicleBeacon> {
        override fun compare(o1: VehicleBeacon, o2: VehicleBeacon): Int =
                compareValues(o1.distance, o2.distance)
    }

    data class BeaconId(val uuid: String, val major: String, val minor: String)

    /**
     * Equality and hash use only id, so indexOf and contains match the same beacon across scans
     * whatever its distance.
     */
    class VehicleBeacon(val id: BeaconId, val distance: Double, val battery: Int?) {
        var remainingLives = 5
        override fun equals(other: Any?): Boolean {
            val key = other as? VehicleBeacon
            return if (key != null) id == key.id else false
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }

        override fun toString(): String {
            return "VehicleBeacon(id=$id, distance=$distance, battery=$battery)"
        }
    }

    companion object {

    }
}

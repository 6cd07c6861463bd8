/*
 * Keeps rides and a vehicle id in memory for the whole app. Most methods wrap their work in Rx
 * defer, so a read or write happens only when the result is subscribed. replaceRides swaps the
 * list. The station updates change the cached Ride objects in place. clear acts at once instead.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station
import util.OptionalValue

@Singleton
class RideCache @Inject constructor() {
    private val rides = CopyOnWriteArrayList<Ride>()
    private var vehicleId: String? = null

    /**
     * Each subscription empties the list and then refills it from ridesCache.
     */
    fun replaceRides(ridesCache: List<Ride>): Completable = Completable.defer {
        rides.clear()
        rides.addAll(ridesCache)
        Completable.complete()
    }

    // Emits a snapshot copy of the cached rides
    fun getRideList(): Single<List<Ride>> = Single.defer { Single.just(rides.toList()) }

    /**
     * An empty cache gives an OptionalValue built from null.
     */
    fun getFirstRide(): Single<OptionalValue<Ride>> = Single.defer {
        Single.just(OptionalValue(rides.firstOrNull()))
    }

    fun saveVehicleId(vehicleId: String): Completable = Completable.defer {
        this.vehicleId = vehicleId
        Completable.complete()
    }

    fun updateCurrentStation(station: Station?): Completable = Completable.defer {
        // This changes the shared Ride instances, so lists already returned by getRideList see the
        // new station too.
        rides.forEach { ride -> ride.currentStation = station }
        Completable.complete()
    }

    fun updateEndStation(station: Station?): Completable = Completable.defer {
        rides.forEach { ride -> ride.endStation = station }
        Completable.complete()
    }

    fun getVehicleIdOptional(): Single<OptionalValue<String>> = Single.defer {
        Single.just(OptionalValue(vehicleId))
    }

    /**
     * This runs at call time, not deferred.
     */
    fun clear() {
        rides.clear()
        vehicleId = null
    }
}

/*
 * Reads the ride list from RideCache and writes picked stations back to it. No scheduler is
 * applied here, so callers choose the threads for both directions.
 */
package app.auth

import app.repo.RideCache
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Station

/**
 * The rides the ride screen last loaded, as kept by [RideCache].
 */
class RidesInteractor @Inject constructor(private val rideCache: RideCache) {

    fun getCurrentRides(): Observable<List<Ride>> = rideCache.getRideList().toObservable()

    /** Keeps [station] as the kept rides' start ([start]) or end. */
    fun pickStation(station: Station, start: Boolean): Completable =
        if (start) rideCache.updateCurrentStation(station) else rideCache.updateEndStation(station)
}

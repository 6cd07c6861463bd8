package app.auth

import app.repo.RideCache
import io.reactivex.Observable
import javax.inject.Inject
import ru.lorririx.volga.model.Ride

/**
 * The rides the ride screen last loaded, as kept by [RideCache].
 */
class RidesInteractor @Inject constructor(private val rideCache: RideCache) {

    fun getCurrentRides(): Observable<List<Ride>> = rideCache.getRideList().toObservable()
}

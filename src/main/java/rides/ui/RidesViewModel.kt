/*
 * Turns the user's current rides into station rows for the stations LiveData. pickStation saves
 * the tapped station and then calls finish(). Each subscription is handed to addDisposable, and
 * errors go to errorConsumer.
 */
package rides.ui

import androidx.lifecycle.MutableLiveData
import app.arrivals.RouteMapper
import app.auth.AuthInteractor
import app.auth.RidesInteractor
import app.transit.StationViewData
import javax.inject.Inject
import util.ResourceManager
import base.BaseViewModel
import ru.lorririx.volga.model.Route

class RidesViewModel @Inject constructor(
        authInteractor: AuthInteractor,
        private val interactor: RidesInteractor,
        rm: ResourceManager
) : BaseViewModel(authInteractor) {

    val stations = MutableLiveData<List<StationViewData>>()
    private val routeMapper = RouteMapper(rm)

    fun loadRides(checkSaved: Boolean) {
        addDisposable {
            interactor.getCurrentRides()
                    .map { rides ->
                        val currentRide = rides.firstOrNull()
                        // Only the first ride counts. With no rides, or a ride that has no route,
                        // an empty Route() is mapped.
                        val route = currentRide?.route ?: Route()
                        when {
                            // When checkSaved is true the route is mapped without a current
                            // station. Otherwise the ride's current station id is passed too, and
                            // it may be null.
                            checkSaved -> routeMapper.toRoute(route)
                            else -> routeMapper.toRoute(route, currentRide?.currentStation?.id)
                        }
                    }
                    .map { it.stations }
                    .subscribe({ stations -> this.stations.value = stations }, errorConsumer)
        }
    }

    /** Keeps the tapped station as the ride's start ([start]) or end, then closes the list. */
    fun pickStation(station: StationViewData, start: Boolean) {
        // finish() is called only after the pick completes. A failure goes to errorConsumer
        // instead, and finish() is not called.
        addDisposable { interactor.pickStation(station.toStation(), start).subscribe({ finish() }, errorConsumer) }
    }

}

/*
 * Shows one station's arrivals and subscription state. setStation must run before the panel is
 * pushed, because onEnter, onStart and onResume all read stationState and do nothing while it is
 * null. onStart publishes the current state at once and starts a 30-second poll of arrivals and
 * subscriptions. Each result is merged into stationState and sent through stationStateSubject.
 * vehicleFilter limits the map to vehicles on this station's routes, and onExit clears the state
 * and publishes null.
 */
package app.map.panel

import app.arrivals.RouteMapper
import com.yandex.mapkit.map.CameraPosition
import util.EmptyConsumer
import util.LiveEvent
import util.ResourceManager
import app.auth.MapsInteractor
import app.auth.SettingsInteractor
import app.auth.SubscriptionInteractor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import mapmodel.CameraUpdate
import mapmodel.MapStation
import mapmodel.StationData
import mapmodel.MapVehicle
import app.schedule.IconProvider
import app.schedule.StationMarkerMapper
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.Subscription
import ru.datapax.yaroslavl.R
import java.util.concurrent.TimeUnit

class StationPanel(
    private val mapsInteractor: MapsInteractor,
    private val subscriptionInteractor: SubscriptionInteractor,
    private val settingsInteractor: SettingsInteractor,
    private val iconProvider: IconProvider,
    private val moveCamera: LiveEvent<CameraUpdate>,
    rm: ResourceManager
) : MapPanel(R.id.stationPanel, rm) {

    val stationStateSubject = LiveEvent<StationData>()
    private var stationState: StationData? = null
    private val stationMarkerMapper = StationMarkerMapper()
    private val arrivalRouteMapper = RouteMapper(rm)

    // Only vehicles of the routes that stop at this station are shown
    override val vehicleFilter: (Map<String, MapVehicle>) -> Map<String, MapVehicle> = {
        val routeIds = stationState?.routes?.map { it.routeId } ?: emptyList()
        it.filterValues { routeIds.contains(it.routeId) }
    }

    /**
     * Because this is null, PanelStack.filterStations skips this panel, so a station filter from a
     * panel lower in the stack still applies.
     */
    override val stationFilter: Nothing? = null

    /**
     * The camera move comes after super.onEnter and uses the station set earlier by setStation.
     */
    override fun onEnter() {
        setZoom(zoom)
        super.onEnter()
        moveCameraToStation()
        setExpanded(false)
    }

    /**
     * CameraPosition takes azimuth and tilt after zoom, so the camera looks straight down with
     * north up and moves over half a second.
     */
    private fun moveCameraToStation() {
        stationState?.also {
            moveCamera.setValue(CameraUpdate(CameraPosition(it.station.point, zoom, 0f, 0f), duration = 0.5f))
        }
    }

    /**
     * Publishing first lets observers show the station before the first arrivals response arrives.
     */
    override fun onStart() {
        super.onStart()
        publishState()
        stationState?.also { loadArrivals(it.station.id) }
    }

    /**
     * The settings flag is checked first, so with it off the result is NONE even for a non-empty
     * list; with it on, an empty list gives EMPTY.
     */
    private fun resolveSubscriptionStatus(list: List<Subscription>) = when {
        !settingsInteractor.getSettings().stationsSubscriptionEnabled.toBoolean() -> StationData.SubscriptionState.NONE
        list.isEmpty() -> StationData.SubscriptionState.EMPTY
        else -> StationData.SubscriptionState.SUBSCRIBED
    }

    /**
     * zip pairs one emission from each source. repeatWhen resubscribes to both 30 seconds after
     * they complete.
     */
    private fun loadArrivals(stationId: Long) = track {
        // A failed subscription request becomes an empty list so arrivals still show; after a
        // failed arrivals request the polling goes on 30 seconds later.
        Observable.zip<List<ArrivalRoute>, List<Subscription>, Pair<List<ArrivalRoute>, List<Subscription>>>(
            mapsInteractor.getArrivals(stationId),
            subscriptionInteractor.getSubscriptions(stationId).onErrorReturnItem(emptyList())
        ) { arrivals, subscriptions -> arrivals to subscriptions }
            // Refreshes every 30 seconds
            .repeatWhen { handler -> handler.delay(30, TimeUnit.SECONDS) }
            .retryWhen { errors -> errors.delay(30, TimeUnit.SECONDS) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (arrivals, subs) ->
                stationState = stationState?.run {
                    // If onExit cleared the state while a request was in flight, the run block is
                    // skipped and the response is dropped.
                    copy(
                        routes = arrivalRouteMapper.mapArrivalRoutes(arrivals, stationId),
                        subscriptionState = resolveSubscriptionStatus(subs)
                    )
                }
                publishState()
            }, EmptyConsumer())
    }

    private fun publishState() {
        stationState?.also { stationStateSubject.setValue(it) }
    }

    override fun onExit() {
        super.onExit()
        stationState = null
        // Observers get null here so they can clear the panel; publishState cannot send null
        // because it skips a null state.
        stationStateSubject.setValue(stationState)
    }

    /**
     * Runs when the panel above this one is popped, so the sheet collapses and the camera returns
     * to the station.
     */
    override fun onResume() {
        super.onResume()
        setExpanded(false)
        moveCameraToStation()
    }

    /**
     * Replaces the whole state, so routes and subscription state from an earlier station are
     * dropped until the next poll.
     */
    fun setStation(station: MapStation) {
        stationState = StationData(stationMarkerMapper.map(station, iconProvider.stationIcon()))
    }

}

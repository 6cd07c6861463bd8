/*
 * Follows one selected vehicle and its route. selectVehicle or selectVehicleById sets the target
 * before the panel is pushed. onStart publishes any route info already known, starts a 30-second
 * poll of vehicle, route and arrivals, and loads the route's path points. routeInfo and
 * routePoints are shared: every update runs through publishRouteInfo, which attaches the points
 * and emits through routeInfoSubject. The filters limit the map to this route's stations and
 * vehicles, and the selected vehicle gets the SELECTED marker style.
 */
package app.map.panel

import com.yandex.mapkit.map.CameraPosition
import util.EmptyConsumer
import util.LiveEvent
import util.ResourceManager
import app.auth.MapsInteractor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import mapmodel.CameraUpdate
import mapmodel.PanelDimensions
import mapmodel.MapStation
import mapmodel.VehicleRouteInfo
import mapmodel.MapVehicle
import mapmodel.VehicleState
import app.schedule.RouteInfoMapper
import app.schedule.VehicleMapper
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Vehicle
import ru.datapax.yaroslavl.R
import java.util.concurrent.TimeUnit

class VehiclePanel(
    private val mapsInteractor: MapsInteractor,
    private val vehicleMapper: VehicleMapper,
    private val moveCamera: LiveEvent<CameraUpdate>,
    rm: ResourceManager
) : MapPanel(R.id.vehiclePanel, rm) {

    private var vehicleId: String? = null
    private var routeId: Long = 0
    private var routeInfo: VehicleRouteInfo? = null
    private var loadingDisposable: Disposable? = null
    /**
     * Limits the camera to one move per start until onReset clears it.
     */
    private var cameraMoved = false

    override val expandedHeight = PanelDimensions.expanded(rm)
    override val collapsedHeight = PanelDimensions.collapsed(rm)
    override val peekHeight = PanelDimensions.peek(rm)

    val routeInfoSubject = LiveEvent<VehicleRouteInfo>()

    private val routeInfoMapper = RouteInfoMapper(rm)

    // Only stations on the selected vehicle's route are shown, once the route is known
    override val stationFilter: (Map<Long, MapStation>) -> Map<Long, MapStation> = {
        routeInfo?.route?.run {
            // For example, route stations with ids 5 and 9 and input keys 5, 7 and 9 leave keys 5
            // and 9.
            it.filterKeys { key -> stations.map { it.id }.contains(key) }
        } ?: it
    }

    /**
     * routeInfo is built from the vehicle at once, so the station filter and the camera move can
     * work before any network result.
     */
    fun selectVehicle(vehicle: MapVehicle) {
        vehicleId = vehicle.id
        routeId = vehicle.routeId
        routeInfo = routeInfoMapper.fromVehicle(vehicle)
    }

    fun selectVehicleById(vehicleId: String, routeId: Long) {
        this.vehicleId = vehicleId
        this.routeId = routeId
        // With routeInfo null, the station filter passes everything and the camera waits for the
        // first poll result.
        routeInfo = null
    }

    /**
     * Keeps every vehicle on the selected route, the selected one included.
     */
    override val vehicleFilter: (Map<String, MapVehicle>) -> Map<String, MapVehicle> = {
        it.filterValues { it.routeId == routeId }
    }

    /**
     * Because PanelStack takes the top panel's result, returning null for other vehicles leaves
     * them without a style from the stack.
     */
    override fun getVehicleMarkerStyle(vehicle: MapVehicle) =
        if (vehicleId == vehicle.id) vehicleMapper.toMarkerStyle(VehicleState.SELECTED, vehicle)
        else null

    private var routePoints: Map<Long, List<PathPoint>> = emptyMap()

    /**
     * Does nothing until routeInfo exists, so after selectVehicleById the first move comes from
     * the poll callback.
     */
    private fun moveCameraToRoute() = routeInfo?.also {
        if (!cameraMoved) {
            cameraMoved = true
            moveCamera.setValue(
                CameraUpdate(CameraPosition(it.position, zoom, 0f, 0f), duration = 0.5f)
            )
        }
    }

    /**
     * The points are stored as a one-entry map keyed by routeId. The poll is then restarted, and
     * subscribeRouteInfo disposes the running chain first.
     */
    private fun loadRoutePoints() {
        vehicleId?.also {
            track {
                mapsInteractor.getRoutePoints(routeId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        routePoints = mapOf(routeId to it)
                        publishRouteInfo()
                        subscribeRouteInfo()
                    }, EmptyConsumer())
            }
        }
    }

    private fun publishRouteInfo() {
        // Attaches the points to the current routeInfo object before it is emitted; null is
        // emitted when routeInfo is null.
        routeInfo?.setRoutePoints(routePoints)
        routeInfoSubject.setValue(routeInfo)
    }

    /**
     * PanelStack calls this when another panel covers this one, so the camera moves again on the
     * next onStart.
     */
    override fun onReset() {
        super.onReset()
        cameraMoved = false
    }

    override fun onExit() {
        super.onExit()
        routeInfo = null
        routePoints = emptyMap()
        routeInfoSubject.setValue(routeInfo)
    }

    override fun onStart() {
        super.onStart()
        publishRouteInfo()
        subscribeRouteInfo()
        loadRoutePoints()
        moveCameraToRoute()
    }

    override fun onEnter() {
        setZoom(zoom)
        super.onEnter()
        setExpanded(false)
    }

    /**
     * Disposing the previous chain keeps only one poll running. There is no retry, so an error
     * from any source ends the polling and is handed to EmptyConsumer.
     */
    private fun subscribeRouteInfo() {
        loadingDisposable?.dispose()
        vehicleId?.also {
            val disposable = Observable.zip(
                mapsInteractor.getVehicle(it),
                mapsInteractor.getRoute(routeId),
                mapsInteractor.getVehicleArrivals(it),
                { vehicle: Vehicle, route: Route, arrivals: List<Arrival> ->
                    routeInfoMapper.toRouteInfo(vehicle, route, arrivals)
                })
                // Refreshes every 30 seconds
                .repeatWhen { it.delay(30, TimeUnit.SECONDS) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    routeInfo = it
                    publishRouteInfo()
                    moveCameraToRoute()
                }, EmptyConsumer())
            // The chain is kept both through track and in loadingDisposable, so the next call can
            // dispose it.
            track { disposable }
            loadingDisposable = disposable
        }
    }
}

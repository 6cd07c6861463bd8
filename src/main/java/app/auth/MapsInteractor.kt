/*
 * Each method forwards one transport request to the repository and applies the same threading
 * through background(), so callers need no scheduling of their own. Ids differ by kind: stations
 * and routes use Long, vehicles use String.
 */
package app.auth

import app.repo.TransportRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Schedule
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle

/**
 * The transport data the map and the route lists read; requests run in the background and answer
 * on the main thread.
 */
class MapsInteractor @Inject constructor(private val transportRepository: TransportRepository) {

    /**
     * subscribeOn moves the repository call onto io; observeOn then delivers every item and error
     * on the main thread, so subscribers may touch views directly.
     */
    private fun <T> Observable<T>.background(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getStationsInArea(cords: MapAreaCords): Observable<List<Station>> =
        transportRepository.getStationsInArea(cords).background()

    fun getVehiclesInArea(cords: MapAreaCords): Observable<List<Vehicle>> =
        transportRepository.getVehiclesInArea(cords).background()

    fun getArrivals(stationId: Long): Observable<List<ArrivalRoute>> =
        transportRepository.getStationArrivals(stationId).background()

    fun getRoutePoints(routeId: Long): Observable<List<PathPoint>> =
        transportRepository.getRoutePath(routeId).background()

    /**
     * PaymentFragment passes a beacon key here, built as uuid:major:minor.
     */
    fun getVehicle(vehicleId: String): Observable<Vehicle> = transportRepository.getVehicle(vehicleId).background()

    fun getRoute(routeId: Long): Observable<Route> = transportRepository.getRoute(routeId).background()

    fun getVehicleArrivals(vehicleId: String): Observable<List<Arrival>> =
        transportRepository.getVehicleArrivals(vehicleId).background()

    /**
     * Returns every route, unlike the overload below, which is limited to one station.
     */
    fun getRoutes(): Observable<List<Route>> = transportRepository.getRoutes().background()

    /** The routes that stop at the station. */
    fun getRoutes(stationId: Long): Observable<List<Route>> =
        transportRepository.getRoutesById(stationId).background()

    /**
     * The Date is passed on unchanged together with the route id.
     */
    fun getSchedules(routeId: Long, day: Date): Observable<List<Schedule>> =
        transportRepository.getSchedules(routeId, day).background()
}

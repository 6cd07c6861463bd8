/*
 * Serves transport data. Most methods forward to ClientApi unchanged, and some read or write
 * LocalStorage. Two fields hold in-process state that callers fill through setters and read back
 * later: route search results and vehicle points keyed by string. Synchronized methods keep the
 * replacement of each collection from interleaving with other synchronized calls. Search
 * suggestions come from local storage and pass through SuggestionMapper to become SearchPoints
 * tagged with the caller's header name.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import storage.LocalStorage
import util.DateFormatter
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.PathsByIdRequest
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Schedule
import ru.lorririx.volga.model.SearchHistoryPoint
import ru.lorririx.volga.model.SearchPathResult
import ru.lorririx.volga.model.Station
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.model.VehiclePoint
import search.SearchPoint

@Singleton
class TransportRepository @Inject constructor(
    private val api: ClientApi,
    private val local: LocalStorage
) {
    /**
     * Holds the last result list passed to setSearchResults.
     */
    private val searchResults = CopyOnWriteArrayList<SearchPathResult>()
    /**
     * Holds the map last passed to setVehiclePoints, keyed as that map was.
     */
    private val vehiclePoints = ConcurrentHashMap<String, VehiclePoint>()

    fun clearLocalCache(): Completable = local.clear()

    // Point names are sent empty; only the second names are passed on
    fun searchPaths(
        startLng: Double,
        startLat: Double,
        endLng: Double,
        endLat: Double,
        startPointName: String,
        endPointName: String,
        startPointSecondName: String,
        endPointSecondName: String,
        limit: Int,
        offset: Int,
        withTransfers: Boolean,
        withWalk: Boolean
    ): Observable<List<SearchPathResult>> = api.coordinatesPath(
        startLng,
        startLat,
        endLng,
        endLat,
        "",
        "",
        startPointSecondName,
        endPointSecondName,
        limit,
        offset,
        withTransfers,
        withWalk
    )

    fun searchStations(query: String): Observable<List<Station>> = api.getStations(query)

    /**
     * The area is sent as left longitude, top latitude, right longitude, bottom latitude, in that
     * order.
     */
    fun getStationsInArea(cords: MapAreaCords): Observable<List<Station>> = api.getStations(
        cords.leftLng,
        cords.topLat,
        cords.rightLng,
        cords.bottomLat
    )

    fun getVehiclesByRoute(routeId: Long): Observable<List<Vehicle>> = api.getVehiclesByRoute(routeId)

    /**
     * The area is sent in the same corner order as getStationsInArea, plus a fixed 180 argument.
     */
    fun getVehiclesInArea(cords: MapAreaCords): Observable<List<Vehicle>> = api.getVehicles(
        cords.leftLng,
        cords.topLat,
        cords.rightLng,
        cords.bottomLat,
        180
    )

    /**
     * At most limit recent suggestions are read locally, mapped with headerName, and converted to
     * an Observable.
     */
    fun getSearchSuggestions(headerName: String, limit: Int): Observable<List<SearchPoint>> =
        local.getLastSearchSuggestions(limit)
            .map(SuggestionMapper(headerName))
            .toObservable()

    fun getRoute(routeId: Long): Observable<Route> = api.getRoute(routeId)

    fun getRouteArrivals(routeId: Long): Observable<List<ArrivalRoute>> =
        api.getRouteArrivals(routeId)

    fun getRoutePath(routeId: Long): Observable<List<PathPoint>> = api.getRoutePath(routeId)

    fun getRoutes(): Observable<List<Route>> = api.getRoutes()
    fun getRoutesById(vehicleId: Long): Observable<List<Route>> = api.getRoutes(vehicleId)

    /**
     * The date is turned into a string by DateFormatter before the call.
     */
    fun getSchedules(routeId: Long, day: Date): Observable<List<Schedule>> =
        api.getSchedules(routeId, DateFormatter.format(day))

    fun getSearchHistory(): Observable<List<SearchHistoryPoint>> = api.searchHistory()

    /**
     * Observable.just takes the copy when this method is called, so a later setSearchResults does
     * not change an Observable already returned.
     */
    @Synchronized
    fun getSearchResults(): Observable<List<SearchPathResult>> = Observable.just(searchResults.toList())

    /**
     * A fixed 3 is sent together with the station id.
     */
    fun getStationArrivals(stationId: Long): Observable<List<ArrivalRoute>> =
        api.getStationArrivals(stationId, 3)

    fun getVehicle(vehicleId: String): Observable<Vehicle> = api.getVehicle(vehicleId)

    fun getVehicleArrivals(vehicleId: String): Observable<List<Arrival>> =
        api.getVehicleArrivals(vehicleId)

    /**
     * This returns the live map, not a copy. Callers see later replacements and their own edits
     * change the cache. The lock covers only handing out the reference.
     */
    @Synchronized
    fun getVehiclePoints(): ConcurrentHashMap<String, VehiclePoint> = vehiclePoints

    /**
     * This returns whatever LocalStorage.saveSearchHistory returns, without subscribing to it.
     */
    fun saveSearchHistory(points: List<SearchHistoryPoint>) =
        local.saveSearchHistory(points)

    /**
     * Clear and addAll run under the instance lock, so getSearchResults cannot copy a
     * half-replaced list.
     */
    @Synchronized
    fun setSearchResults(result: List<SearchPathResult>) {
        searchResults.clear()
        searchResults.addAll(result)
    }

    @Synchronized
    fun setVehiclePoints(vehiclesMap: Map<String, VehiclePoint>) {
        vehiclePoints.clear()
        vehiclePoints.putAll(vehiclesMap)
    }

    /**
     * The ids are wrapped in a PathsByIdRequest body.
     */
    fun updateStationsPath(ids: List<String>): Observable<List<SearchPathResult>> =
        api.updateStationsPath(PathsByIdRequest(ids))

    companion object
}

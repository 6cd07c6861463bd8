/*
 * Both methods build a VehicleRouteInfo. fromVehicle fills only what the map marker knows, leaving
 * the name empty and the route null. toRouteInfo hands route conversion and the merging of
 * arrivals to RouteMapper, and takes the name, type and registration from the route and vehicle
 * models.
 */
package app.schedule

import app.arrivals.RouteMapper
import com.yandex.mapkit.geometry.Point
import mapmodel.VehicleRouteInfo
import mapmodel.MapVehicle
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Vehicle
import util.ResourceManager

/**
 * Builds the selected vehicle's route info: at first from the map's vehicle alone, then from the
 * loaded vehicle, its route and its arrivals.
 */
class RouteInfoMapper(rm: ResourceManager) {
    /**
     * Built from the same ResourceManager; all route and station mapping goes through it.
     */
    private val routeMapper = RouteMapper(rm)

    /**
     * Arguments follow VehicleRouteInfo's constructor order; disabled support is false because no
     * arrival is known yet.
     */
    fun fromVehicle(vehicle: MapVehicle): VehicleRouteInfo? =
        VehicleRouteInfo(vehicle.id, "", vehicle.vehicleTypeId, vehicle.regNumber, false, vehicle.point, null)

    /**
     * The route's stations carry the vehicle's arrivals; the station named is the next one.
     */
    fun toRouteInfo(vehicle: Vehicle, route: Route, arrivals: List<Arrival>): VehicleRouteInfo {
        // Stations are converted first and then merged with the arrivals, so the station lookup
        // below searches the merged list.
        val routeData = routeMapper.withArrivals(routeMapper.toRoute(route), arrivals)
        // The first arrival is taken as the next stop. With an empty list, next is null, disabled
        // support is false and stationName is null.
        val next = arrivals.firstOrNull()
        return VehicleRouteInfo(
            id = vehicle.id,
            name = route.name,
            vehicleTypeId = route.vehicleTypeId,
            regNumber = vehicle.licenseNumber,
            disabledSupport = next?.disabledSupport ?: false,
            position = Point(vehicle.lat, vehicle.lng),
            route = routeData,
            stationName = routeData.stations.find { it.id == next?.stationId }?.name
        )
    }
}

/*
 * Converts API vehicles to map vehicles and picks the marker icon and style for each state through
 * IconProvider.
 */
package app.schedule

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import javax.inject.Inject
import mapmodel.MapVehicle
import mapmodel.VehicleState
import ru.lorririx.volga.model.Vehicle

/**
 * Builds the map's vehicles and their marker styles; a selected vehicle is drawn above the rest.
 */
class VehicleMapper @Inject constructor(private val iconProvider: IconProvider) {

    /**
     * The API's separate lat and lng become one map Point.
     */
    fun map(vehicle: Vehicle) =
        MapVehicle(vehicle.id, vehicle.routeId, vehicle.vehicleTypeId, vehicle.licenseNumber, Point(vehicle.lat, vehicle.lng))

    /**
     * A new style object is built on each call.
     */
    fun toMarkerStyle(state: VehicleState, vehicle: MapVehicle): MapVehicle.VehicleMarkerStyle? = when (state) {
        VehicleState.NORMAL -> MapVehicle.VehicleMarkerStyle(state, iconProvider.vehicleIcon(), IconStyle())
        // A z-index of 1 against the default IconStyle of NORMAL markers is what keeps the
        // selected marker on top where markers overlap.
        VehicleState.SELECTED ->
            MapVehicle.VehicleMarkerStyle(state, iconProvider.selectedVehicleIcon(), IconStyle().setZIndex(1f))
    }
}

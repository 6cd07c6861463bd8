package app.schedule

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import javax.inject.Inject
import mapmodel.Vehicle3
import mapmodel.VehicleState
import ru.lorririx.volga.model.Vehicle

/**
 * Builds the map's vehicles and their marker styles; a selected vehicle is drawn above the rest.
 */
class VehicleMapper @Inject constructor(private val iconProvider: IconProvider) {

    fun map(vehicle: Vehicle) =
        Vehicle3(vehicle.id, vehicle.routeId, vehicle.vehicleTypeId, vehicle.licenseNumber, Point(vehicle.lat, vehicle.lng))

    fun toMarkerStyle(state: VehicleState, vehicle: Vehicle3): Vehicle3.VehicleMarkerStyle? = when (state) {
        VehicleState.NORMAL -> Vehicle3.VehicleMarkerStyle(state, iconProvider.vehicleIcon(), IconStyle())
        VehicleState.SELECTED ->
            Vehicle3.VehicleMarkerStyle(state, iconProvider.selectedVehicleIcon(), IconStyle().setZIndex(1f))
    }
}

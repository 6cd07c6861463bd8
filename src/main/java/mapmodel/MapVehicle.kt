package mapmodel

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.runtime.image.ImageProvider

/**
 * A vehicle as the map shows it.
 */
class MapVehicle(
    val id: String,
    val routeId: Long,
    val vehicleTypeId: Int,
    val regNumber: String,
    val point: Point
) {
    /**
     * How the vehicle's placemark is drawn.
     */
    data class VehicleMarkerStyle(val state: VehicleState, val image: ImageProvider, val style: IconStyle)
}

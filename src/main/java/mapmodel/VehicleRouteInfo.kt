package mapmodel

import app.transit.RouteViewData
import com.yandex.mapkit.geometry.Point
import ru.lorririx.volga.model.PathPoint

/**
 * The selected vehicle with its route: what the vehicle panel shows. [route] is null until the
 * route is loaded.
 */
class VehicleRouteInfo(
    val id: String,
    val name: String,
    val vehicleTypeId: Int,
    val regNumber: String,
    val disabledSupport: Boolean,
    val position: Point,
    val route: RouteViewData?,
    val speed: Int? = null,
    val stationName: String? = null
) {
    private var points: Map<Long, List<PathPoint>> = emptyMap()

    /** The route's line, by route id. */
    val routePoints: Map<Long, List<PathPoint>> get() = points

    fun setRoutePoints(points: Map<Long, List<PathPoint>>) {
        this.points = points
    }
}

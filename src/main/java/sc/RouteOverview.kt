/*
 * Holds what the map needs to draw one found path: point lists grouped by transport value,
 * optional start and finish markers, stop markers, and the ids of the routes and stations along
 * it.
 */
package sc

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.runtime.image.ImageProvider
import ru.lorririx.volga.model.PathPoint

/**
 * A found path as the map draws it: its lines by transport, its markers and what it passes.
 */
data class RouteOverview(
    val paths: List<PathSegment>,
    val startMarker: MapMarker?,
    val finishMarker: MapMarker?,
    val stopMarkers: List<MapMarker>,
    val routeIds: List<Long>,
    val stationIds: List<Long>
) {
    /**
     * One stretch of the path, with a single transport value for all its points.
     */
    data class PathSegment(val transport: Int, val points: List<PathPoint>)

    data class MapMarker(val point: Point, val image: ImageProvider, val style: IconStyle)
}

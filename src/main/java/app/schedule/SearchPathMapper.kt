/*
 * Converts a path search result into a RouteOverview for the map. It adds one segment per step,
 * tagged with its vehicle type, and start and finish markers from the ends of the first and last
 * segments. It also places stop markers at qualifying intermediate steps and collects the route
 * and station ids along the path.
 */
package app.schedule

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.runtime.image.ImageProvider
import ru.lorririx.volga.model.PathPoint
import ru.lorririx.volga.model.SearchPathResult
import sc.RouteOverview

class SearchPathMapper(private val iconProvider: IconProvider) {

    /**
     * A step without a route is tagged with vehicle type 0.
     */
    private fun SearchPathResult.collectPaths() = path
            .map { step ->
                RouteOverview.PathSegment(
                        transport = step.route?.vehicleTypeId ?: 0,
                        points = step.points
                )
            }


    /**
     * An end marker is null when there are no steps or that segment has no points; station ids
     * keep path order and duplicates.
     */
    private fun SearchPathResult.buildSearchPath() = RouteOverview(
            paths = collectPaths(),
            startMarker = collectPaths().firstOrNull()?.points?.firstOrNull().makeMarker(iconProvider.startImage()),
            finishMarker = collectPaths().lastOrNull()?.points?.lastOrNull().makeMarker(iconProvider.finishImage()),
            stopMarkers = collectStopMarkers(),
            routeIds = path.mapNotNull { it.route?.id },
            stationIds = path.map { it.stations.map { station -> station.id } }.flatten())

    private fun PathPoint?.makeMarker(
            image: ImageProvider,
            style: IconStyle = IconStyle()
    ): RouteOverview.MapMarker? = this?.let { RouteOverview.MapMarker(Point(it.lat, it.lng), image, style) }

    // Markers at the start of intermediate segments with vehicle type 0 (first and last segments excluded)
    private fun SearchPathResult.collectStopMarkers(): List<RouteOverview.MapMarker> {
        // Unlike collectPaths, a missing route does not count as type 0 here; fewer than three
        // steps give no markers, and toSet drops repeated points.
        val maxIdx = path.size - 1
        return path
                .filterIndexed { idx, step ->
                    step.route?.vehicleTypeId == 0 && idx in 1..(maxIdx - 1)
                }
                .mapNotNull {
                    it.points.firstOrNull()
                }
                .toSet()
                .mapNotNull { point ->
                    iconProvider.stopImage().let { stopImage ->
                        point.makeMarker(stopImage)
                    }
                }
    }

    /**
     * Throws NoSuchElementException on an empty list.
     */
    fun buildFromSearches(
            searches: List<SearchPathResult>
    ) = searches.first().buildSearchPath()

    fun buildFromSearch(
            searches: List<SearchPathResult>, selectIndex: Int
    ) = searches[selectIndex].buildSearchPath()

}

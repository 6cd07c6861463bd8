/*
 * Builds RouteViewData for route lists. StationMapper supplies the station lists and
 * ArrivalFormatter supplies the arrival labels. Other methods group routes by vehicle type or by
 * shared name and sort them with the nested comparators. Each mapper owns its own ArrivalFormatter
 * built from the same ResourceManager.
 */
package app.arrivals

import app.transit.ArrivalViewData
import app.transit.RouteGroupViewData
import app.transit.RouteViewData
import app.transit.StationViewData
import util.ResourceManager
import ru.lorririx.volga.model.Arrival
import ru.lorririx.volga.model.ArrivalRoute
import ru.lorririx.volga.model.Route

class RouteMapper(rm: ResourceManager) {
    private val arrivalFormatter = ArrivalFormatter(rm)
    private val stationMapper = StationMapper(rm)

    /**
     * fromName is the first station's name. toName prefers endStationName over the last station,
     * and both fall back to an empty string when there are no stations.
     */
    private fun buildRoute(
        route: Route,
        hasSubscription: Boolean,
        stations: List<StationViewData>,
        arrival: ArrivalViewData?
    ) = RouteViewData(
        routeId = route.id,
        name = route.name,
        subName = route.subName,
        vehicleType = route.vehicleTypeId,
        fromName = stations.firstOrNull()?.name ?: "",
        toName = route.endStationName ?: stations.lastOrNull()?.name ?: "",
        startEndTitle = route.startEndTitle,
        stations = stations,
        arrivals = arrival,
        colorHex = route.colorHex,
        selected = hasSubscription
    )

    fun toRoute(
        route: Route,
        stationId: Long? = null,
        selected: Boolean = false
    ) = buildRoute(route, selected, stationMapper.mapStations(route.stations, stationId), null)

    /**
     * associateBy keeps the last arrival when two share a stationId. A station with no arrival is
     * returned unchanged. The route summary uses only the first arrival in the given list, not the
     * nearest one.
     */
    fun withArrivals(route: RouteViewData, arrivals: List<Arrival>): RouteViewData {
        val arrivalsMap = arrivals.associateBy { it.stationId }
        val stations = route.stations.map { station ->
            val arrivalItem = arrivalFormatter.format(arrivalsMap[station.id])
            if (arrivalItem != null) station.withArrival(arrivalItem) else station
        }
        return RouteViewData(
            routeId = route.routeId,
            name = route.name,
            subName = route.subName,
            vehicleType = route.vehicleType,
            fromName = route.fromName,
            toName = route.toName,
            startEndTitle = route.startEndTitle,
            stations = stations,
            arrivals = arrivalFormatter.summarize(arrivals.take(1)),
            colorHex = route.colorHex,
            selected = route.selected
        )
    }

    /**
     * Routes are ordered by their first arrival's time; compareValues puts null first, so routes
     * with no arrival or no time lead. A missing route becomes a default Route().
     */
    fun mapArrivalRoutes(
        arrivalRoutes: List<ArrivalRoute>,
        stationId: Long?
    ) = arrivalRoutes.sortedWith(ArrivalTimeComparator()).map { arrivalItem ->
        val route = arrivalItem.route ?: Route()
        buildRoute(
            route,
            arrivalItem.hasSubscription,
            stationMapper.mapStations(route.stations, stationId),
            arrivalFormatter.summarize(arrivalItem.arrivals)
        )
    }

    /**
     * Each vehicleTypeId gets one list, and each list is then ordered by the digits in its route
     * names.
     */
    fun groupByVehicleType(routes: List<Route>): Map<Int, List<RouteViewData>> {
        val result = mutableMapOf<Int, MutableList<RouteViewData>>()
        routes.forEach {
            result.getOrPut(it.vehicleTypeId) { mutableListOf() }.add(toRoute(it))
        }
        return result.mapValues { it.value.sortedWith(NumericNameComparator()) }
    }

    fun groupBySubName(routes: List<Route>): List<RouteGroupViewData> {
        val result = mutableListOf<RouteGroupViewData>()
        val singleRoutes = routes.filter { it.subName.isEmpty() }
        val multiRoutes = routes.filter { it.subName.isNotEmpty() }
        // Routes with a subName are grouped by name and vehicle type together, so equal names on
        // different vehicle types stay apart.
        val groupedRoutes = mutableMapOf<Pair<String, Int>, MutableList<Route>>()
        multiRoutes.forEach { route ->
            groupedRoutes.getOrPut(route.name to route.vehicleTypeId) { mutableListOf() }.add(route)
        }
        result.addAll(groupedRoutes.map { (key, routes) ->
            RouteGroupViewData(
                id = routes.firstOrNull()?.id ?: 0,
                name = key.first,
                vehicleType = key.second,
                routes = routes.sortedWith(SubNameComparator())
                    .mapIndexed { index, route -> toRoute(route, null, index == 0) },
                withSubRoutes = true
            )
        })
        result += singleRoutes.map {
            // A route without a subName becomes its own selected one-route group with
            // withSubRoutes false.
            RouteGroupViewData(it.id, it.name, it.vehicleTypeId, listOf(toRoute(it, null, true)), false)
        }
        if (result.size > 1) {
            // Plain string order, so "10" sorts before "2".
            result.sortWith(NameComparator())
        }
        return result
    }

    class NumericNameComparator : Comparator<RouteViewData> {
        override fun compare(lhs: RouteViewData, rhs: RouteViewData): Int {
            // All non-digits are removed, so "12a" gives 12 and "1-2" gives 12. A name with no
            // digits, or one too long for an Int, gives null and sorts first.
            val lhsValue = lhs.name.replace("\\D+".toRegex(), "").toIntOrNull()
            val rhsValue = rhs.name.replace("\\D+".toRegex(), "").toIntOrNull()
            return compareValues(lhsValue, rhsValue)
        }
    }

    class NameComparator : Comparator<RouteGroupViewData> {
        override fun compare(lhs: RouteGroupViewData, rhs: RouteGroupViewData) =
            compareValues(lhs.name, rhs.name)
    }

    class SubNameComparator : Comparator<Route> {
        override fun compare(lhs: Route, rhs: Route) =
            compareValues(lhs.subName, rhs.subName)
    }

    class ArrivalTimeComparator : Comparator<ArrivalRoute> {
        override fun compare(lhs: ArrivalRoute, rhs: ArrivalRoute) =
            compareValues(
                lhs.arrivals.firstOrNull()?.time,
                rhs.arrivals.firstOrNull()?.time
            )
    }
}

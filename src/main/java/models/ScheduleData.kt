package models

import app.transit.RouteGroupViewData
import app.transit.RouteViewData
import mapmodel.StationMarker
import sc.RouteSchedule

/**
 * What the schedule view shows; a null [schedule] means it is loading.
 */
data class ScheduleData(
    val station: StationMarker,
    val routeGroups: List<RouteGroupViewData>? = null,
    val routes: List<RouteViewData>? = null,
    val schedule: RouteSchedule? = null,
    val selectedGroup: RouteGroupViewData? = null
)

/*
 * A found trip as ordered steps; each Path carries its route, the points to draw and its stations.
 */
package ru.lorririx.volga.model

/**
 * A found trip: its steps in order, each by one route (or on foot when `route` is null).
 */
data class SearchPathResult(
    val id: String = "",
    val path: List<Path> = emptyList()
) {
    data class Path(
        val route: Route? = null,
        val points: List<PathPoint> = emptyList(),
        val stations: List<Station> = emptyList()
    )
}

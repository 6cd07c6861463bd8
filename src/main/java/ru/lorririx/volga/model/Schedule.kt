package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

/**
 * A route's departures for one day, in minutes from midnight (may pass 1440 after midnight).
 */
data class Schedule(
    @SerializedName("route_id") val routeId: Long = 0,
    @SerializedName("station_id") val stationId: Long = 0,
    @SerializedName("time_table") val timeTable: List<Int> = emptyList()
)

/*
 * Pairs a route and station with arrival times and a subscription flag, read by Gson from
 * snake_case keys.
 */
package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

data class ArrivalRoute(
    val route: Route? = null,
    val station: Station? = null,
    @SerializedName("vehicle_arrival_time")
    val arrivals: List<Arrival> = emptyList(),
    @SerializedName("has_subscription")
    val hasSubscription: Boolean = false
)

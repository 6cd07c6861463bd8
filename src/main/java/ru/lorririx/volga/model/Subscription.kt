package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

/**
 * Arrival notifications for the given routes of one transport type.
 */
data class Subscription(
    @SerializedName("route_ids") val routeIds: List<Long> = emptyList(),
    @SerializedName("transport_type") val transportType: Long = 0
)

package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

/**
 * Asks for the ride in the vehicle the passenger is in; on a fixed route, with the stations the
 * passenger picked.
 */
data class RideRequest(
    @SerializedName("vehicle_id") val vehicleId: String,
    @SerializedName("start_station_id") val startStationId: Long? = null,
    @SerializedName("end_station_id") val endStationId: Long? = null
)

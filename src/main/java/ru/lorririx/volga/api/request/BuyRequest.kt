package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

/**
 * Buys [count] tickets for a ride on [routeId] in the vehicle [vehicleId], paid from [walletId];
 * a fixed route's fare is that of the stretch between the stations.
 */
data class BuyRequest(
    @SerializedName("route_id") val routeId: Long,
    @SerializedName("vehicle_id") val vehicleId: String? = null,
    @SerializedName("wallet_id") val walletId: Long? = null,
    val count: Int = 1,
    @SerializedName("start_station_id") val startStationId: Long? = null,
    @SerializedName("end_station_id") val endStationId: Long? = null
)

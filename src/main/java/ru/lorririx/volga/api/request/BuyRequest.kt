package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

/**
 * Buys [count] tickets for a ride on [routeId] in the vehicle [vehicleId], paid from [walletId].
 */
data class BuyRequest(
    @SerializedName("route_id") val routeId: Long,
    @SerializedName("vehicle_id") val vehicleId: String? = null,
    @SerializedName("wallet_id") val walletId: Long? = null,
    val count: Int = 1
)

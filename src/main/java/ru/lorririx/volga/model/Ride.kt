package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

/**
 * A ride in progress. The stations are vars: the ride cache moves them as the trip goes on.
 */
data class Ride(
    val route: Route? = null,
    @SerializedName("current_station") var currentStation: Station? = null,
    @SerializedName("end_station") var endStation: Station? = null,
    val payments: List<List<Payment>> = emptyList(),
    @SerializedName("error_code") val errorCode: Int? = null
)

package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

/**
 * A transit route. Every field has a default, so `Route()` is an empty placeholder.
 */
data class Route(
    val id: Long = 0,
    val name: String = "",
    @SerializedName("sub_name") val subName: String = "",
    @SerializedName("vehicle_type_id") val vehicleTypeId: Int = 0,
    @SerializedName("end_station_name") val endStationName: String? = null,
    @SerializedName("start_end_title") val startEndTitle: String = "",
    val title: String = "",
    @SerializedName("color") val colorHex: String? = null,
    val stations: List<Station> = emptyList()
)

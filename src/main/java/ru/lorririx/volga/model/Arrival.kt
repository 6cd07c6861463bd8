package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A vehicle's expected arrival at a station; `time` is null when it is not known.
 */
data class Arrival(
    @SerializedName("vehicle_id") val vehicleId: String? = null,
    @SerializedName("station_id") val stationId: Long = 0,
    @SerializedName("license_number") val licenseNumber: String = "",
    @SerializedName("disabled_support") val disabledSupport: Boolean = false,
    val time: Date? = null,
    val comment: String = ""
)

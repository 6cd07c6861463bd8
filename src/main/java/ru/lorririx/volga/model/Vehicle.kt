/*
 * A vehicle's reported position and course on a route; every field has a default, so absent JSON
 * fields keep them.
 */
package ru.lorririx.volga.model

import com.google.gson.annotations.SerializedName

data class Vehicle(
    val id: String = "",
    @SerializedName("route_id") val routeId: Long = 0,
    @SerializedName("vehicle_type_id") val vehicleTypeId: Int = 0,
    @SerializedName("license_number") val licenseNumber: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val course: Int = 0
)

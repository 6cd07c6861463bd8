package ru.lorririx.volga.api.request

import com.google.gson.annotations.SerializedName

/**
 * Asks for the ride in the vehicle the passenger is in.
 */
data class RideRequest(@SerializedName("vehicle_id") val vehicleId: String)

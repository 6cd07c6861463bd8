package ru.lorririx.volga.model

/**
 * A vehicle's last known map position, kept by id between map updates.
 */
data class VehiclePoint(val id: String = "", val lat: Double = 0.0, val lng: Double = 0.0, val course: Int = 0)

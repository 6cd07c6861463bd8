package ru.lorririx.volga.model

/**
 * A stop. `arrival` is the nearest arrival when the server sends one with the station.
 */
data class Station(
    val id: Long = 0,
    val name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val arrival: Arrival? = null
)

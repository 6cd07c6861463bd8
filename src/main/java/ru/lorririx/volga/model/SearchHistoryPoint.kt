package ru.lorririx.volga.model

/**
 * A place the user searched before.
 */
data class SearchHistoryPoint(
    val name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0
)

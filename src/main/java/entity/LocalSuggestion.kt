package entity

import search.SearchPoint

/**
 * A search history entry kept on the device.
 */
data class LocalSuggestion(
    val name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val time: Long = 0
) {
    fun toSearchPoint(headerName: String) = SearchPoint(name, address, lat, lng, headerName)
}

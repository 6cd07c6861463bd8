package mapmodel

import com.yandex.mapkit.geometry.Point

/**
 * A station as the map shows it.
 */
class MapStation(val id: Long, val name: String, val address: String, val point: Point)

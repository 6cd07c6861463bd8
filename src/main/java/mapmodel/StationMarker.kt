package mapmodel

import com.yandex.mapkit.geometry.Point
import com.yandex.runtime.image.ImageProvider

/**
 * A station's placemark: where it is, its icon and what its panel shows.
 */
data class StationMarker(val id: Long, val name: String, val address: String, val point: Point, val icon: ImageProvider)

package mapmodel

import com.yandex.mapkit.map.CameraPosition

/**
 * A request to move the map camera, animated over [duration] seconds.
 */
data class CameraUpdate(val position: CameraPosition, val duration: Float = 0f)

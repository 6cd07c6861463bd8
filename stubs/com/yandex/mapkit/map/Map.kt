// Stand-in for Yandex MapKit's map.Map: keeps the camera and the map objects; moves are immediate.
// The visible region spans 360 / 2^zoom degrees of longitude around the target (half as much latitude).
package com.yandex.mapkit.map

import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Point

class Map {
    private val cameraListeners = mutableListOf<CameraListener>()

    var cameraPosition: CameraPosition = CameraPosition(Point(0.0, 0.0), 1f, 0f, 0f)
        private set

    val mapObjects = MapObjectCollection()

    val visibleRegion: VisibleRegion
        get() {
            val lngSpan = 360.0 / Math.pow(2.0, cameraPosition.zoom.toDouble())
            val t = cameraPosition.target
            val top = t.latitude + lngSpan / 4
            val bottom = t.latitude - lngSpan / 4
            val left = t.longitude - lngSpan / 2
            val right = t.longitude + lngSpan / 2
            return VisibleRegion(Point(top, left), Point(top, right), Point(bottom, left), Point(bottom, right))
        }

    fun move(position: CameraPosition) = move(position, CameraUpdateReason.APPLICATION)

    /**
     * The animation argument is ignored and the callback gets true at once, unlike MapKit, which
     * animates the camera and calls back when the move ends.
     */
    fun move(position: CameraPosition, animation: Animation, callback: CameraCallback?) {
        move(position)
        callback?.onMoveFinished(true)
    }

    /** Stand-in only: a camera move made by the user's gestures. */
    fun moveByGesture(position: CameraPosition) = move(position, CameraUpdateReason.GESTURES)

    private fun move(position: CameraPosition, reason: CameraUpdateReason) {
        cameraPosition = position
        cameraListeners.toList().forEach { it.onCameraPositionChanged(this, position, reason, true) }
    }

    fun addCameraListener(listener: CameraListener) {
        cameraListeners += listener
    }

    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }
}

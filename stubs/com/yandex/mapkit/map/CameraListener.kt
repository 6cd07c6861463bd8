// Stand-in for Yandex MapKit's map.CameraListener and CameraUpdateReason.
package com.yandex.mapkit.map

fun interface CameraListener {
    fun onCameraPositionChanged(map: Map, position: CameraPosition, reason: CameraUpdateReason, finished: Boolean)
}

enum class CameraUpdateReason { GESTURES, APPLICATION }

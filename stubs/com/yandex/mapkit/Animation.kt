// Stand-in for Yandex MapKit's Animation: how a camera move is animated (the stand-in moves at once).
package com.yandex.mapkit

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

// Stand-in for Yandex MapKit's map objects: placemarks and polylines are kept (not drawn) so the
// screen's content can be read; tap() plays a user's tap on a placemark.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.image.ImageProvider

fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

open class MapObject {
    var userData: Any? = null
    var isVisible: Boolean = true
    internal val tapListeners = mutableListOf<MapObjectTapListener>()

    /**
     * Listeners are held strongly here, unlike MapKit, which does not retain tap listeners, so one
     * kept in no field still fires in this stub.
     */
    fun addTapListener(listener: MapObjectTapListener) {
        tapListeners += listener
    }
}

class PlacemarkMapObject(var geometry: Point, var icon: ImageProvider, var iconStyle: IconStyle) : MapObject() {

    fun setIcon(image: ImageProvider, style: IconStyle) {
        icon = image
        iconStyle = style
    }

    /** Stand-in only: a tap on the placemark, as the SDK reports it. */
    fun tap(): Boolean = tapListeners.any { it.onMapObjectTap(this, geometry) }
}

class PolylineMapObject(var geometry: Polyline) : MapObject() {
    var strokeColor: Int = 0
}

class MapObjectCollection {
    private val objects = mutableListOf<MapObject>()

    /** Stand-in only: what is on the map now. */
    val placemarks: List<PlacemarkMapObject> get() = objects.filterIsInstance<PlacemarkMapObject>()
    val polylines: List<PolylineMapObject> get() = objects.filterIsInstance<PolylineMapObject>()

    fun addPlacemark(point: Point, image: ImageProvider, style: IconStyle): PlacemarkMapObject =
        PlacemarkMapObject(point, image, style).also { objects += it }

    fun addPolyline(polyline: Polyline): PolylineMapObject = PolylineMapObject(polyline).also { objects += it }

    fun remove(mapObject: MapObject) {
        objects.remove(mapObject)
    }

    fun clear() = objects.clear()
}

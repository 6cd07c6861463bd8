// Stand-in for Yandex MapKit's map.IconStyle: how a placemark's icon is placed.
package com.yandex.mapkit.map

/**
 * This stub keeps only zIndex, unlike MapKit's IconStyle, which also sets anchor and scale.
 */
class IconStyle {
    var zIndex: Float? = null

    fun setZIndex(zIndex: Float?): IconStyle = apply { this.zIndex = zIndex }
}

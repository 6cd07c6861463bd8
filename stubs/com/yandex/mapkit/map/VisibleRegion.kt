// Stand-in for Yandex MapKit's map.VisibleRegion: the corners of the visible map area.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Point

class VisibleRegion(val topLeft: Point, val topRight: Point, val bottomLeft: Point, val bottomRight: Point)

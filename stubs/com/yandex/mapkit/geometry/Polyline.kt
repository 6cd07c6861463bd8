// Stand-in for Yandex MapKit's geometry.Polyline: the points of a line.
package com.yandex.mapkit.geometry

class Polyline(val points: List<Point>)

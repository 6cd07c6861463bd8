// Stand-in for Yandex MapKit's geometry.Point (the SDK is not served here): a latitude/longitude pair.
package com.yandex.mapkit.geometry

data class Point(val latitude: Double, val longitude: Double)

/*
 * A single latitude and longitude point, both zero by default.
 */
package ru.lorririx.volga.model

data class PathPoint(val lat: Double = 0.0, val lng: Double = 0.0)

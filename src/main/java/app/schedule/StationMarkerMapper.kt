/*
 * Copies a map station's id, name, address and point into a marker that carries the icon the
 * caller chose.
 */
package app.schedule

import com.yandex.runtime.image.ImageProvider
import mapmodel.MapStation
import mapmodel.StationMarker

class StationMarkerMapper {
    fun map(station: MapStation, icon: ImageProvider) =
        StationMarker(station.id, station.name, station.address, station.point, icon)
}

package app.schedule

import com.yandex.runtime.image.ImageProvider
import mapmodel.Station2
import mapmodel.StationMarker

class StationMarkerMapper {
    fun map(station: Station2, icon: ImageProvider) =
        StationMarker(station.id, station.name, station.address, station.point, icon)
}

/*
 * Maps Station models into StationViewData, formats each station's own arrival, and flags as
 * selected the station whose id equals selectedId. The list order is kept.
 */
package app.arrivals

import app.transit.StationViewData
import util.ResourceManager
import ru.lorririx.volga.model.Station

class StationMapper(rm: ResourceManager) {
    private val arrivalFormatter = ArrivalFormatter(rm)

    fun mapStation(station: Station, selectedId: Long?) = StationViewData(
        id = station.id,
        name = station.name,
        address = station.address,
        lat = station.lat,
        lng = station.lng,
        arrival = arrivalFormatter.format(station.arrival),
        isSelected = station.id == selectedId
    )

    fun mapStations(stations: List<Station>, selectedId: Long? = null) =
        stations.map { mapStation(it, selectedId) }
}

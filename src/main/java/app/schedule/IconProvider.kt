/*
 * Turns drawable resources into map image providers for station, start, finish and stop markers
 * and for vehicles. Each call builds a new provider from the application context, so no Activity
 * is held.
 */
package app.schedule

import android.app.Application
import com.yandex.runtime.image.ImageProvider
import javax.inject.Inject
import ru.datapax.yaroslavl.R

/**
 * The map's marker icons.
 */
class IconProvider @Inject constructor(private val context: Application) {

    fun stationIcon(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_station)

    fun startImage(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_start)

    fun finishImage(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_finish)

    fun stopImage(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_stop)

    fun vehicleIcon(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_vehicle)

    /**
     * VehicleMapper uses this icon for a vehicle in the SELECTED state and vehicleIcon for the
     * NORMAL state.
     */
    fun selectedVehicleIcon(): ImageProvider = ImageProvider.fromResource(context, R.drawable.ic_map_vehicle_selected)
}

/*
 * Maps the numeric vehicle type ids 1 to 4 to display names and drawable icons.
 */
package app.vehicle

import ru.datapax.yaroslavl.R

/**
 * Names and icons of the vehicle types by type id.
 */
class VehicleTypeLabels {

    /**
     * An unknown type id is shown as its number, so type 7 gives the label 7.
     */
    fun label(type: Int): CharSequence = when (type) {
        BUS -> "Автобус"
        TROLLEYBUS -> "Троллейбус"
        TRAM -> "Трамвай"
        MINIBUS -> "Маршрутное такси"
        else -> type.toString()
    }

    /**
     * Only trolleybus and tram have their own icons; bus, minibus and unknown ids all get the bus
     * icon.
     */
    fun getIconRes(type: Int): Int = when (type) {
        TROLLEYBUS -> R.drawable.ic_vehicle_trolleybus
        TRAM -> R.drawable.ic_vehicle_tram
        else -> R.drawable.ic_vehicle_bus
    }

    companion object {
        const val BUS = 1
        const val TROLLEYBUS = 2
        const val TRAM = 3
        const val MINIBUS = 4
    }
}

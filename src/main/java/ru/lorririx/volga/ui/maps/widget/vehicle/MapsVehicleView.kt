/*
 * Compound layout that shows one vehicle on the map: its card, the stations on its route, a
 * loading spinner and an optional debug line. setRoute is the entry point. It decides every
 * visibility from whether the vehicle and its route are present. It then passes the stations to
 * the recycler and the vehicle fields to the embedded SingleVehicleView. The station click
 * listener goes to the recycler whenever it is assigned.
 */
package ru.lorririx.volga.ui.maps.widget.vehicle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import decoration.SpacingDecoration
import app.transit.StationViewData
import util.dpToPx
import util.setShown
import util.setVisible
import mapmodel.VehicleRouteInfo
import ru.lorririx.volga.ui.widget.stations.StationsRecyclerView
import ru.datapax.yaroslavl.R

class MapsVehicleView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var showMapDebug = false
    var stationClickListener: ((StationViewData) -> Unit)? = null
        set(value) {
            field = value
            findViewById<StationsRecyclerView>(R.id.stationsRecycler)
                .setOnItemSelectedListener(value)
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.maps_vehicle_view, this)
        findViewById<StationsRecyclerView>(R.id.stationsRecycler).addItemDecoration(
                SpacingDecoration(spacing = dpToPx(10, resources)))
        findViewById<StationsRecyclerView>(R.id.stationsRecycler).setAllClickEnabled(true)

        // The map card hides arrival times; SingleVehicleView reads this flag inside bind, so it
        // must be set before the first bind.
        findViewById<SingleVehicleView>(R.id.vehicleView).showArrivals = false
    }

    private fun setStations(stations: List<StationViewData>?) {
        if (stations != null) {
            findViewById<StationsRecyclerView>(R.id.stationsRecycler).setStations(stations)
        } else {
            // A null station list clears the recycler, so the previous vehicle's stations are not
            // left on screen.
            findViewById<StationsRecyclerView>(R.id.stationsRecycler).setStations(emptyList())
        }
    }

    fun setRoute(vehicle: VehicleRouteInfo?) {
        // The spinner shows while the vehicle is null or its route has not loaded yet. For
        // example, a vehicle whose route is null shows both the card and the spinner.
        val loading = vehicle?.route == null

        findViewById<ProgressBar>(R.id.progress).setShown(loading)
        findViewById<SingleVehicleView>(R.id.vehicleView).setVisible(vehicle != null)
        findViewById<View>(R.id.divider).setVisible(vehicle != null)

        val stations = vehicle?.route?.stations
        setStations(stations)

        vehicle?.run {
            val arrivals = this.route?.arrivals
            findViewById<SingleVehicleView>(R.id.vehicleView)
                .bind(name, vehicleTypeId, regNumber, this.route?.colorHex,
                        disabledSupport, false, arrivals)
        }
        // The text is assigned even when the line is hidden; with a null vehicle it reads
        // "nullкм/ч   null".
        findViewById<TextView>(R.id.debugId)
                .setShown(vehicle != null && showMapDebug)
        findViewById<TextView>(R.id.debugId)
                .text = "${vehicle?.speed}км/ч" + "   ${vehicle?.stationName}"
    }
}

/*
 * A self-contained RecyclerView with its own vertical layout manager and an inner adapter over a
 * stations list that setStations replaces whole. Each row shows the name, the arrival time and the
 * selected state. A tap reaches the listener only while clicks are enabled, and both the flag and
 * the listener are read at tap time, so changing them needs no rebind.
 */
package ru.lorririx.volga.ui.widget.stations

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transit.StationViewData
import ru.datapax.yaroslavl.R

/**
 * A route's stations in order, each with its arrival time; a tap selects a station while clicks
 * are enabled.
 */
class StationsRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var stations: List<StationViewData> = emptyList()
    private var listener: ((StationViewData) -> Unit)? = null
    /**
     * False by default, so a new list ignores taps until setAllClickEnabled(true) is called.
     */
    private var clickEnabled = false

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = StationsAdapter()
    }

    fun setOnItemSelectedListener(listener: ((StationViewData) -> Unit)?) {
        this.listener = listener
    }

    fun setAllClickEnabled(enabled: Boolean) {
        clickEnabled = enabled
    }

    fun setStations(stations: List<StationViewData>) {
        this.stations = stations
        adapter?.notifyDataSetChanged()
    }

    private inner class StationsAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.maps_station_item, parent, false)) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val station = stations[position]
            val view: View = holder.itemView
            view.findViewById<TextView>(R.id.stationNameLabel).text = station.name
            // A station with no arrival gets an empty label.
            view.findViewById<TextView>(R.id.arrivalLabel).text = station.arrival?.time
            // Selection shows through the activated state, which the row layout can style.
            view.isActivated = station.isSelected
            view.setOnClickListener { if (clickEnabled) listener?.invoke(station) }
        }

        override fun getItemCount() = stations.size
    }
}

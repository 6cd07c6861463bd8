/*
 * Shows the RidesViewModel's stations in a StationsRecyclerView. A tapped station goes to
 * pickStation together with the start flag read from the extras.
 */
package ru.lorririx.volga.ui.station

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import base.BaseActivity
import javax.inject.Inject
import rides.ui.RidesViewModel
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.widget.stations.StationsRecyclerView

/**
 * The stations of the kept ride's route; a tap keeps the station as the ride's start (list mode)
 * or end and returns to the ride.
 */
class StationsActivity : BaseActivity<RidesViewModel>() {

    @Inject
    lateinit var viewModel: RidesViewModel

    override fun getPresenter(): RidesViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stations_activity)
        // A missing extra reads as false, so the screen then picks the end station.
        val start = intent.getBooleanExtra("listMode", false)
        setTitle(if (start) R.string.ride_choose_start_station else R.string.ride_choose_end_station)
        val stations = findViewById<StationsRecyclerView>(R.id.stationsRecycler)
        // The list ignores taps until this is enabled.
        stations.setAllClickEnabled(true)
        stations.setOnItemSelectedListener { viewModel.pickStation(it, start) }
        viewModel.stations.observe(this, Observer { stations.setStations(it) })
        viewModel.loadRides(false)
    }

    companion object {
        fun createArgs(listMode: Boolean) = bundleOf("listMode" to listMode)
    }
}

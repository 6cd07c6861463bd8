/*
 * A vertical card for one station: its name, an address line, a list of routes serving it and
 * schedule and subscription buttons. setData stores the StationData and fills the views. Both
 * button clicks forward that stored object to the host, and route taps go straight to
 * onSelectVehicleListener.
 */
package ru.lorririx.volga.ui.maps.widget.station

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.transit.RouteViewData
import mapmodel.StationData
import ru.datapax.yaroslavl.R
import stationadapters.VehicleAdapter
import util.ViewUtils

class MapsStationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val vehicleAdapter = VehicleAdapter()

    var onSelectVehicleListener: ((RouteViewData) -> Unit)? = null
    var onScheduleBtnListener: ((StationData) -> Unit)? = null
    var onSubscriptionClickListener: ((StationData) -> Unit)? = null

    /**
     * Stays null until the first setData call. Button clicks before that are silently ignored.
     */
    private var stationData: StationData? = null

    init {
        orientation = VERTICAL
        // Enabled before any items arrive, so route rows can be selected from the first bind.
        vehicleAdapter.setSelectable(true)
        LayoutInflater.from(context).inflate(R.layout.maps_station_view, this)

        findViewById<RecyclerView>(R.id.vehiclesRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = vehicleAdapter
        }
        vehicleAdapter.setOnSelectListener { onVehicleSelected(it) }

        findViewById<Button>(R.id.scheduleBtn).setOnClickListener {
            stationData?.let { onScheduleBtnListener?.invoke(it) }
        }

        findViewById<Button>(R.id.subscriptionBtn).setOnClickListener {
            stationData?.let { onSubscriptionClickListener?.invoke(it) }
        }
    }

    /**
     * AppCompatResources can return null here, in which case the button gets no left icon.
     */
    private fun getIconDrawable(resId: Int): Drawable? {
        return AppCompatResources.getDrawable(context, resId)
    }

    private fun onVehicleSelected(vehicle: RouteViewData) {
        onSelectVehicleListener?.invoke(vehicle)
    }

    /**
     * Every visible state sets visibility again, because a previous NONE may have hidden the
     * button. SUBSCRIBED gives an activated button with the ok icon, EMPTY a deactivated one with
     * the add icon.
     */
    private fun setSubscriptionBtn(state: StationData.SubscriptionState) {
        when (state) {
            StationData.SubscriptionState.SUBSCRIBED -> {
                findViewById<Button>(R.id.subscriptionBtn).apply {
                    ViewUtils.setVisible(this, true)
                    isActivated = true
                    setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_ok_small), null, null, null)
                }
            }
            StationData.SubscriptionState.EMPTY -> {
                findViewById<Button>(R.id.subscriptionBtn).apply {
                    ViewUtils.setVisible(this, true)
                    isActivated = false
                    setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_add_small), null, null, null)
                }
            }
            StationData.SubscriptionState.NONE -> {
                ViewUtils.setVisible(findViewById<Button>(R.id.subscriptionBtn), false)
            }
        }
    }

    fun setData(stationData: StationData) {
        this.stationData = stationData

        findViewById<TextView>(R.id.titleLabel).text = stationData.station.name

        findViewById<TextView>(R.id.addressLabel).also {
            // An empty address string toggles the label off through ViewUtils.setVisible, though
            // its text is still assigned.
            ViewUtils.setVisible(it, stationData.station.address.isNotEmpty())
            it.text = stationData.station.address
        }

        // The progress bar is turned off once any station data arrives.
        ViewUtils.setVisible(findViewById<ProgressBar>(R.id.progress), false)

        vehicleAdapter.setItems(stationData.routes)
        vehicleAdapter.notifyDataSetChanged()

        setSubscriptionBtn(stationData.subscriptionState)
    }
}

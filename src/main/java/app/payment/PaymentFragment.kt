/*
 * Binds to BeaconService while the view exists and redraws each time the service publishes a
 * beacon list. Each new beacon id gets one vehicle lookup, whose answer is kept in vehicles. Every
 * redraw maps the current beacon list, in its order, to the vehicles found so far. Lookups are
 * held in disposables until onDestroy.
 */
package app.payment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.SimpleItemsAdapter
import app.auth.MapsInteractor
import app.screens.PassRequest
import app.screens.Screen
import app.vehicle.VehicleTypeLabels
import base.BaseFragment
import base.BaseViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import ru.lorririx.volga.model.Vehicle
import ru.lorririx.volga.services.BeaconService

/**
 * The BMS screen: the vehicles whose beacons BeaconService hears, nearest first; a beacon the
 * server knows no vehicle of is left out. A tap opens the ride in that vehicle.
 */
class PaymentFragment : BaseFragment<BaseViewModel>() {

    @Inject
    lateinit var mapsInteractor: MapsInteractor

    /**
     * There is no presenter; the fragment calls MapsInteractor directly.
     */
    override fun getPresenter(): BaseViewModel? = null

    /** The vehicle of each beacon asked about so far; null while asked or when it has none. */
    private val vehicles = HashMap<BeaconService.BeaconId, Vehicle?>()
    /**
     * The latest list from the service, kept so that a lookup finishing later can redraw in the
     * same order.
     */
    private var beacons: List<BeaconService.VehicleBeacon> = emptyList()
    private val disposables = CompositeDisposable()
    private val labels = VehicleTypeLabels()

    private val adapter = object : SimpleItemsAdapter<Vehicle>(android.R.layout.simple_list_item_1) {
        override fun bind(view: View, item: Vehicle) {
            (view as TextView).text = "${labels.label(item.vehicleTypeId)} ${item.licenseNumber}"
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as? BeaconService.BeaconBinder)?.beaconsLiveData?.observe(viewLifecycleOwner, Observer { show(it) })
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap opens the ride screen of the tapped vehicle's id.
        adapter.setOnSelectListener { openScreen(PassRequest(Screen.RideScreen(it.id))) }
        val intent = Intent(requireContext(), BeaconService::class.java)
        // startService makes this a started service, so unbinding in onDestroyView does not by
        // itself stop it.
        requireContext().startService(intent)
        requireContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroyView() {
        requireContext().unbindService(connection)
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /** Asks the server once for the vehicle of each new beacon (by its uuid:major:minor). */
    private fun show(found: List<BeaconService.VehicleBeacon>) {
        beacons = found
        found.map { it.id }.filter { it !in vehicles }.forEach { id ->
            vehicles[id] = null
            disposables.add(mapsInteractor.getVehicle("${id.uuid}:${id.major}:${id.minor}")
                .subscribe({ vehicles[id] = it; update() }, { /* no vehicle has this beacon: it stays out */ }))
        }
        update()
    }

    private fun update() {
        // Example: beacons A, B and C, with only A and C known, give rows A then C.
        adapter.setItems(beacons.mapNotNull { vehicles[it.id] })
        adapter.notifyDataSetChanged()
    }
}

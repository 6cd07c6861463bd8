/*
 * Binds SubscriptionViewModel to two lists: a vertical list of the station's routes, whose taps
 * toggle a route, and a horizontal strip of selected routes, whose remove action drops one. The
 * save and clear buttons call the view model directly. The view model's loading flag and the base
 * class's progress calls drive the same spinner. The station id and name come from the extras
 * built by createArgs, and the id is handed over last, after every observer is attached.
 */
package ru.lorririx.volga.ui.subscription

import adapters.SelectedRoutesAdapter
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import subscription.RoutesAdapter
import subscription.SubscriptionViewModel
import util.ViewUtils

/**
 * Subscribing to a station's routes: the station's routes to toggle, the selected ones to remove,
 * save and clear.
 */
class SubscriptionActivity : BaseActivity<SubscriptionViewModel>() {

    @Inject
    lateinit var viewModel: SubscriptionViewModel

    private val routesAdapter = RoutesAdapter()
    private val selectedAdapter = SelectedRoutesAdapter()

    override fun getPresenter(): SubscriptionViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_activity)
        // The activity title is copied into the layout's own title label.
        title = intent.getStringExtra(STATION_NAME)
        findViewById<TextView>(R.id.titleLabel).text = title
        findViewById<RecyclerView>(R.id.routesRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = routesAdapter
        }
        findViewById<RecyclerView>(R.id.selectedRoutesRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedAdapter
        }
        routesAdapter.itemClickListener = { viewModel.toggleRoute(it) }
        selectedAdapter.setOnRemoveListener { viewModel.removeRoute(it) }
        findViewById<Button>(R.id.saveButton).setOnClickListener { viewModel.saveSubscription() }
        findViewById<Button>(R.id.clearButton).setOnClickListener { viewModel.clearSelection() }

        viewModel.routesLiveData.observe(this, Observer {
            routesAdapter.routes = it
            // Each update replaces the whole list, so the adapter is redrawn in full.
            routesAdapter.notifyDataSetChanged()
        })
        viewModel.selectedRoutesLiveData.observe(this, Observer {
            // The selection is copied into a list for the adapter.
            selectedAdapter.setItems(it.toList())
            selectedAdapter.notifyDataSetChanged()
        })
        // A null loading value counts as not loading.
        viewModel.loadingLiveData.observe(this, Observer { showLoading(it == true) })
        // A missing id reads as 0.
        viewModel.setStationId(intent.getLongExtra(STATION_ID, 0))
    }

    /**
     * The progress value is ignored; the spinner is only shown or hidden.
     */
    override fun showProgress(progress: Int) = showLoading(true)

    override fun hideProgress() = showLoading(false)

    private fun showLoading(loading: Boolean) = ViewUtils.setVisible(findViewById<ProgressBar>(R.id.progress), loading)

    companion object {
        private const val STATION_ID = "extra_station_id"
        private const val STATION_NAME = "extra_station_name"

        fun createArgs(stationId: Long, stationName: String) = bundleOf(STATION_ID to stationId, STATION_NAME to stationName)
    }
}

/*
 * Shows vehicle types in a horizontal list and the selected type's routes in a vertical one, with
 * a search box. Input goes one way to the view model, and its two LiveData streams come back to
 * redraw the adapters.
 */
package ru.lorririx.volga.ui.blind.routeslist

import android.os.Bundle
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import blind.ui.BlindRoutesViewModel
import blind.ui.RouteAdapter
import blind.ui.VehicleTypeAdapter
import javax.inject.Inject
import ru.datapax.yaroslavl.R
import util.ViewUtils

/**
 * The routes list for blind users: a row of vehicle types, a search field and the selected
 * type's routes.
 */
class BlindRoutesListActivity : BaseActivity<BlindRoutesViewModel>() {

    /**
     * lateinit: reading it before injection throws, so injection must happen before onCreate uses
     * it.
     */
    @Inject
    lateinit var viewModel: BlindRoutesViewModel

    private val typeAdapter = VehicleTypeAdapter()
    private val routeAdapter = RouteAdapter()

    override fun getPresenter(): BlindRoutesViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blind_routes_list_activity)
        findViewById<RecyclerView>(R.id.typesRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = typeAdapter
        }
        findViewById<RecyclerView>(R.id.routesRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = routeAdapter
        }
        // Clicks and text go only to the view model; the adapters change only in the observers
        // below.
        typeAdapter.onTypeClick = { viewModel.selectType(it) }
        routeAdapter.onRouteClick = { viewModel.onRouteSelected(it) }
        // Runs after every edit with the whole current text, so search is called on each
        // keystroke.
        findViewById<EditText>(R.id.searchInput).doAfterTextChanged { viewModel.search(it.toString()) }

        // Each value is a pair of the type list and the selected type; the whole list is redrawn
        // for each value.
        viewModel.typesLive.observe(this, Observer { (types, selected) ->
            typeAdapter.types = types
            typeAdapter.selectedType = selected
            typeAdapter.notifyDataSetChanged()
        })
        viewModel.routesLive.observe(this, Observer {
            routeAdapter.routes = it
            routeAdapter.notifyDataSetChanged()
        })
        // Called on every onCreate, so a recreated activity calls start again.
        viewModel.start()
    }

    /**
     * The progress value is ignored; the bar is only shown or hidden.
     */
    override fun showProgress(progress: Int) = ViewUtils.setVisible(findViewById<ProgressBar>(R.id.progress), true)

    override fun hideProgress() = ViewUtils.setVisible(findViewById<ProgressBar>(R.id.progress), false)
}

/*
 * Hosts the map screen: it puts one MapsFragment in R.id.container, hands the launching intent's
 * extras to it as arguments, and starts the injected MapsPresenter once the layout is set. The
 * companion object holds the extra keys, so callers build arguments with createArgs or
 * createPointArgs and read them back with the matching getters.
 */
package ru.lorririx.volga.ui.maps

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.screens.BackHandler
import javax.inject.Inject
import mapscreen.MapsFragment
import mapscreen.MapsPresenter
import app.routes.SearchPathResults
import search.SearchPoint
import ru.lorririx.volga.ui.root.BaseLocationActivity
import ru.datapax.yaroslavl.R

class MapsActivity : BaseLocationActivity<MapsPresenter>() {
    companion object {
        /**
         * The builders and getters below share these keys, so a changed key stops Bundles built
         * with the old key from being read.
         */
        private const val SEARCH_PATH: String = "extra_search_paths"
        private const val SELECT_STATION: String = "extra_select_station_mode"
        private const val STATION: String = "extra_station"

        fun createArgs(searchPathResults: SearchPathResults): Bundle {
            val b: Bundle = Bundle()
            b.putParcelable(SEARCH_PATH, searchPathResults)
            return b
        }

        fun createPointArgs(station: SearchPoint?): Bundle {
            val b: Bundle = Bundle()
            b.putBoolean(SELECT_STATION, true)
            b.putParcelable(STATION, station)
            return b
        }

        fun getSearchPaths(args: Bundle?): SearchPathResults? {
            return args?.getParcelable(SEARCH_PATH)
        }

        /**
         * A null Bundle and a missing key both give false, because the nullable result is compared
         * with true.
         */
        fun isSelectStationMode(args: Bundle?): Boolean {
            return args?.getBoolean(SELECT_STATION, false) == true
        }

        fun getStation(args: Bundle?): SearchPoint? {
            return args?.getParcelable(STATION)
        }
    }

    private var mapsPresenter: MapsPresenter? = null

    override fun getPresenter(): MapsPresenter? {
        return mapsPresenter
    }

    /**
     * Method injection stores the presenter that getPresenter returns, and it stays null until the
     * injector calls this.
     */
    @Inject
    fun injectPresenter(presenter: MapsPresenter?) {
        mapsPresenter = presenter
    }

    /**
     * The default back action runs only when the shown fragment is a BackHandler whose
     * handleBackPress returns false.
     */
    override fun onBackPressed() {
        val f: Fragment? = currentFragment()
        if (f is BackHandler && !f.handleBackPress()) {
            super.onBackPressed()
        }
    }

    private fun showMapFragment(data: Bundle?) {
        // The fragment is added only into an empty container, so after recreation the restored
        // fragment is kept and no second copy is stacked on it.
        if (currentFragment() == null) {
            val mapFragment: MapsFragment = MapsFragment()
            mapFragment.setArguments(data)
            supportFragmentManager.beginTransaction().add(R.id.container, mapFragment).commit()
        }
    }

    private fun currentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maps_activity)
        val extras: Bundle? = getIntent().getExtras()
        showMapFragment(extras)
        val presenter: MapsPresenter? = getPresenter()
        if (presenter != null) {
            presenter.onInit()
        }
    }
}

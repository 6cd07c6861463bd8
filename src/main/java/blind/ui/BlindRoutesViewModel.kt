/*
 * Loads routes grouped by vehicle type and feeds the selected type's list, filtered by the latest
 * search text, to routesLive, with all type keys and the selected one in typesLive. Lists pass
 * through a ReplaySubject, so a search started before or after loading still receives the current
 * list.
 */
package blind.ui

import androidx.lifecycle.MutableLiveData
import app.analytics.Analytics
import app.arrivals.RouteMapper
import app.auth.MapsInteractor
import base.BaseViewModel
import app.screens.Screen
import app.transit.RouteViewData
import util.EmptyConsumer
import util.ResourceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import javax.inject.Inject

class BlindRoutesViewModel @Inject constructor(
    private val mapsInteractor: MapsInteractor,
    private val analytics: Analytics,
    resourceManager: ResourceManager
) : BaseViewModel() {

    private val routeMapper = RouteMapper(resourceManager)

    val routesLive = MutableLiveData<List<RouteViewData>>()
    val typesLive = MutableLiveData<Pair<List<Int>, Int>>()

    private val routesSubject = ReplaySubject.create<List<RouteViewData>>()
    private var routesByType: Map<Int, List<RouteViewData>> = emptyMap()
    private var selectedType: Int = 0
    private var searchDisposable: Disposable? = null

    fun start() {
        loadRoutes()
        search("")
        analytics.logEvent("blind_routes_list_screen_open")
        analytics.logEvent("blind_version_screen_open")
    }

    fun onRouteSelected(route: RouteViewData) {
        val ids = routeIdsFor(route)
        navigateTo(Screen.BlindRouteScreen(ids, ids.indexOf(route.routeId)))
    }

    fun selectType(type: Int) {
        selectedType = type
        publishRoutesForSelectedType()
    }

    /**
     * Matching is a case-sensitive substring test, so query 1 keeps routes named 1, 10 and 21. The
     * replay sends each new subscription every list published so far, ending with the current one,
     * and later type changes are filtered with this query too.
     */
    fun search(query: String) {
        addDisposable {
            routesSubject.map { routes ->
                if (query.isNotEmpty()) routes.filter { it.name.contains(query) } else routes
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ routesLive.value = it }, EmptyConsumer())
                // Only the newest query's list reaches routesLive.
                .also { searchDisposable?.dispose(); searchDisposable = it }
        }
    }

    /**
     * Progress shows on subscribe and hides on success or error, and errors go to errorConsumer.
     */
    private fun loadRoutes() {
        addDisposable {
            mapsInteractor.getRoutes()
                .map { routeMapper.groupByVehicleType(it) }
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ grouped ->
                    routesByType = grouped
                    // Picks the first key in the map's iteration order, or 0 when no routes came
                    // back.
                    selectedType = grouped.keys.firstOrNull() ?: 0
                    publishRoutesForSelectedType()
                }, errorConsumer)
        }
    }

    private fun publishRoutesForSelectedType() {
        typesLive.value = routesByType.keys.toList() to selectedType
        // A type with no entry, such as one chosen by selectType before loading finishes,
        // publishes an empty list.
        routesSubject.onNext(routesByType[selectedType] ?: emptyList())
    }

    /**
     * Uses the selected type's full list, not the search-filtered one, so routes that share the
     * tapped route's name give several ids.
     */
    private fun routeIdsFor(route: RouteViewData): List<Long> {
        return routesByType[selectedType]
            ?.filter { it.name == route.name }
            ?.map { it.routeId }
            ?: emptyList()
    }
}

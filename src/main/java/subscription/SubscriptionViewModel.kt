/*
 * Edits which routes at one station the user is subscribed to. setStationId starts a load that
 * pairs the station's routes with the stored subscription and preselects its route ids.
 * toggleRoute, removeRoute and clearSelection then change selectedRoutes, and every change goes
 * through applySelection, which writes the selected flags into the route items and republishes
 * both LiveData values. saveSubscription reads those flags back and, on success, shows a message
 * and navigates back. setStationId must be called first, or stationId stays 0.
 */
package subscription

import androidx.lifecycle.MutableLiveData
import app.auth.MapsInteractor
import app.auth.SubscriptionInteractor
import app.transit.RouteViewData
import app.arrivals.RouteMapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import javax.inject.Inject
import base.BaseViewModel
import util.LiveEvent
import util.ResourceManager
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Subscription
import ru.datapax.yaroslavl.R

class SubscriptionViewModel @Inject constructor(
    private val mapsInteractor: MapsInteractor,
    private val subscriptionInteractor: SubscriptionInteractor,
    private val resourceManager: ResourceManager
) : BaseViewModel() {

    override val loadingLiveData = LiveEvent<Boolean>()
    val routesLiveData = MutableLiveData<List<RouteViewData>>()
    val selectedRoutesLiveData = MutableLiveData<Set<RouteViewData>>()

    private val routeMapper = RouteMapper(resourceManager)

    private var routes = listOf<RouteViewData>()

    private var stationId = 0L

    private var selectedRoutes = mutableSetOf<RouteViewData>()


    fun setStationId(stationId: Long) {
        this.stationId = stationId
        loadRoutes()
    }

    fun removeRoute(route: RouteViewData) {
        selectedRoutes.remove(route)
        applySelection()
    }

    fun saveSubscription() {
        // Route ids come from the selected flags that applySelection writes into routesLiveData.
        // The station id is sent as the transport type.
        val subscription = Subscription(
                routeIds = routesLiveData.value?.filter { it.selected }?.map { it.routeId }
                        ?: listOf(),
                transportType = stationId)

        execute {
            subscriptionInteractor.saveSubscription(subscription)
                    .doOnSubscribe {
                        showProgress()
                    }
                    .doOnTerminate {
                        hideProgress()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        messageLiveData.value =
                                resourceManager.getString(R.string.subscription_saved_message)
                        navigateBack()
                    }, errorConsumer)
        }
    }

    /**
     * At most five routes can be selected. With five already selected, tapping an unselected route
     * leaves the set unchanged but still republishes the current state, so the new row is not
     * marked. Removing a selected route always succeeds.
     */
    fun toggleRoute(route: RouteViewData) {
        if (selectedRoutes.contains(route))
            selectedRoutes.remove(route)
        else {
            if (selectedRoutes.size < 5)
                selectedRoutes.add(route)
        }

        applySelection()
    }

    private fun loadRoutes() {
        execute {
            // zip waits until both sources have emitted and pairs their first items, so the route
            // list and the stored subscription are applied together.
            Observable.zip(mapsInteractor.getRoutes(stationId)
            , subscriptionInteractor.getSubscription(stationId), BiFunction { routes : List<Route>, subscriptions : List<Subscription> ->
                return@BiFunction Pair(routes.map { routeMapper.toRoute(it) }, subscriptions)
            })
                .doOnSubscribe { loadingLiveData.value = true }
                .doOnTerminate { loadingLiveData.value = false }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ pair ->
                   routes = pair.first
                    // Only the first stored subscription counts; if there is none, nothing is
                    // preselected.
                    val selectedIds = pair.second.firstOrNull()?.routeIds ?: listOf()

                    // Preselection matches by routeId and keeps only ids present in this station's
                    // route list.
                    selectedRoutes = pair.first.filter { selectedIds.contains(it.routeId) }.toMutableSet()
                    applySelection()
                }, errorConsumer)

        }
    }

    /**
     * The route items are changed in place, so their flags persist between calls, while map builds
     * a new list for the LiveData. For example, with routes A, B and C and only B selected, only B
     * ends with selected = true.
     */
    private fun applySelection() {
        val ids = selectedRoutes.map { it.routeId }

        routesLiveData.value = routes.map {
            it.selected = ids.contains(it.routeId)
            it
        }
        // The same mutable set object is published, not a copy.
        selectedRoutesLiveData.value = selectedRoutes
    }

    fun clearSelection() {
        selectedRoutes.clear()
        applySelection()
    }
}

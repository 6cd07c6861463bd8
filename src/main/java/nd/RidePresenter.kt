/*
 * Drives the ride screen: it finds the vehicle the passenger is in, asks the server for its ride,
 * keeps the answer in RideCache and in memory, and buys tickets for it. loadRide and onResume both
 * go through load, which stores the raw rides and publishes the first one mapped. onPaymentClick
 * then reads those stored rides, the remembered vehicle id and the count last set by
 * onTicketCountChanged. A successful purchase fires the close event once.
 */
package nd

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.repo.RideCache
import app.repo.TicketPurchaseRepository
import app.ride.presentation.RideInfoMapper
import app.screens.Screen
import base.BaseViewModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import od.Ride
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.RideRequest
import util.LiveEvent
import util.ResourceManager
import ru.lorririx.volga.model.Ride as RideModel

/**
 * Loads the ride of the vehicle the passenger is in (kept by [RideCache]) and buys tickets for it.
 */
class RidePresenter @Inject constructor(
    private val repository: TicketPurchaseRepository,
    private val rideCache: RideCache,
    resourceManager: ResourceManager
) : BaseViewModel() {

    private val mapper = RideInfoMapper(resourceManager)
    private val ride = MutableLiveData<Ride>()
    private val closeEvent = LiveEvent<Unit>()
    /**
     * These are the last rides from the server. The list stays empty until a load succeeds, and
     * while it is empty both the purchase and the resume check return at once.
     */
    private var rides: List<RideModel> = emptyList()
    private var vehicleId: String? = null
    /**
     * Starts at 1, and the value last given to onTicketCountChanged goes into the buy request.
     */
    private var ticketCount = 1

    fun getRide(): LiveData<Ride> = ride

    /** Fires once a ticket is bought. */
    fun getCloseEvent(): LiveData<Unit> = closeEvent

    /**
     * [fromSource] is the vehicle the screen was opened for (kept as the current one); without it
     * the last kept vehicle is used. Google Pay is not offered, so its payment groups are left out.
     */
    fun loadRide(fromSource: String?) = load(
        (if (fromSource != null) rideCache.saveVehicleId(fromSource) else Completable.complete())
            .andThen(rideCache.getVehicleIdOptional())
            .map {
                vehicleId = it.value
                // With no kept vehicle, the request is still sent, with an empty vehicle id.
                RideRequest(it.value ?: "")
            })

    /**
     * Back from the station list: when a station was picked there (the kept ride's stations are no
     * longer the shown ones), the server is asked again with the kept ride's stations.
     */
    override fun onResume() {
        // Returns before the first successful load, or while no ride is shown.
        val kept = rides.firstOrNull() ?: return
        val shown = ride.value ?: return
        // Compares by equals. When either the start or the end differs from what is shown, the
        // ride is requested again with the kept start and end.
        if (kept.currentStation != shown.fromStation() || kept.endStation != shown.toStation())
            load(Single.just(RideRequest(vehicleId ?: "", kept.currentStation?.id, kept.endStation?.id)))
    }

    private fun load(request: Single<RideRequest>) {
        addDisposable {
            // The answer is written to RideCache before it reaches the screen, so the cache and
            // rides end up with the same list. An empty answer still replaces rides in memory but
            // leaves the shown ride as it was.
            request.flatMapObservable { repository.getRide(it) }
                .flatMap { rideCache.replaceRides(it).andThen(Observable.just(it)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({
                    rides = it
                    if (it.isNotEmpty()) ride.value = Ride(mapper.mapRides(it, false))
                }, errorConsumer)
        }
    }

    fun onStartClick() = navigate(Screen.StationsScreen)

    fun onEndClick() = navigate(Screen.StationsSearchScreen)

    fun onTicketCountChanged(count: Int) {
        ticketCount = count
    }

    /**
     * Buys [ticketCount] tickets paid from the first wallet of the tapped payment group.
     */
    fun onPaymentClick(activity: Activity, item: Ride.Price) {
        val first = rides.firstOrNull() ?: return
        val route = first.route ?: return
        // Takes the tapped group's index into each ride's payments, flattens those lists and uses
        // the first entry that has a wallet. For example, if rides A and B both have group 1 but
        // A's entries have no wallet, B's wallet is used. If no wallet is found, the purchase is
        // sent with a null wallet id.
        val wallet = rides.mapNotNull { it.payments.getOrNull(item.payment.index) }.flatten()
            .firstOrNull { it.wallet != null }?.wallet
        addDisposable {
            repository.buyTicket(BuyRequest(route.id, vehicleId, wallet?.id, ticketCount, first.currentStation?.id, first.endStation?.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({ closeEvent.fire() }, errorConsumer)
        }
    }
}

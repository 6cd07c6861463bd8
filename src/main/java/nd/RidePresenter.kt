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
    private var rides: List<RideModel> = emptyList()
    private var vehicleId: String? = null
    private var ticketCount = 1

    fun getRide(): LiveData<Ride> = ride

    /** Fires once a ticket is bought. */
    fun getCloseEvent(): LiveData<Unit> = closeEvent

    /**
     * [fromSource] is the vehicle the screen was opened for (kept as the current one); without it
     * the last kept vehicle is used. Google Pay is not offered, so its payment groups are left out.
     */
    fun loadRide(fromSource: String?) {
        addDisposable {
            (if (fromSource != null) rideCache.saveVehicleId(fromSource) else Completable.complete())
                .andThen(rideCache.getVehicleIdOptional())
                .flatMapObservable {
                    vehicleId = it.value
                    repository.getRide(RideRequest(it.value ?: ""))
                }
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
        val route = rides.firstOrNull()?.route ?: return
        val wallet = rides.mapNotNull { it.payments.getOrNull(item.payment.index) }.flatten()
            .firstOrNull { it.wallet != null }?.wallet
        addDisposable {
            repository.buyTicket(BuyRequest(route.id, vehicleId, wallet?.id, ticketCount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showProgress() }
                .doOnTerminate { hideProgress() }
                .subscribe({ closeEvent.fire() }, errorConsumer)
        }
    }
}

/*
 * Loads and saves a station's subscriptions through the repository, running requests on io and
 * delivering results on the main thread.
 */
package app.auth

import app.repo.SubscriptionRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import ru.lorririx.volga.model.Subscription

/**
 * A station's route subscriptions; the subscription's transport type carries the station id.
 */
class SubscriptionInteractor @Inject constructor(private val subscriptionRepository: SubscriptionRepository) {

    fun getSubscription(stationId: Long): Observable<List<Subscription>> =
        subscriptionRepository.getSubscription(stationId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the same stream as getSubscription; both names make one identical request.
     */
    fun getSubscriptions(stationId: Long): Observable<List<Subscription>> = getSubscription(stationId)

    fun saveSubscription(subscription: Subscription): Completable =
        subscriptionRepository.saveSubscription(subscription.transportType, subscription)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

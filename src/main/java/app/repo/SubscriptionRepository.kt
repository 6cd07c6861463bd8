/*
 * Reads and saves subscriptions for one station through ClientApi. Each call is forwarded per
 * station id.
 */
package app.repo

import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.model.Subscription

@Singleton
class SubscriptionRepository @Inject constructor(private val api: ClientApi) {

    fun getSubscription(stationId: Long): Observable<List<Subscription>> =
        api.getSubscription(stationId)

    /**
     * ignoreElements drops any emitted value, leaving only completion or the API error.
     */
    fun saveSubscription(stationId: Long, request: Subscription): Completable =
        api.saveSubscription(stationId, request).ignoreElements()

}

package app.repo

import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.model.Subscription

@Singleton
class SubscriptionRepository @Inject constructor(private val api: ClientApi) {

    fun getSubscription(routeId: Long): Observable<List<Subscription>> =
        api.getSubscription(routeId)

    /**
     * Any items in the response are dropped; only completion or an error reaches the caller.
     */
    fun saveSubscription(routeId: Long, request: Subscription): Completable =
        api.saveSubscription(routeId, request).ignoreElements()

}

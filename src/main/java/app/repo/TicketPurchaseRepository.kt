/*
 * Forwards ticket purchase and ride lookup requests unchanged to ClientApi and returns its
 * Observables, so callers choose threading and subscription.
 */
package app.repo

import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.request.BuyRequest
import ru.lorririx.volga.api.request.RideRequest
import ru.lorririx.volga.model.Ride
import ru.lorririx.volga.model.Ticket

@Singleton
class TicketPurchaseRepository @Inject constructor(
    private val api: ClientApi
) {
    fun buyTicket(request: BuyRequest): Observable<List<Ticket>> {
        return api.buyTicket(request)
    }

    fun getRide(request: RideRequest): Observable<List<Ride>> {
        return api.getRide(request)
    }
}

/*
 * Passes card requests straight to the cards API with no caching or mapping; the bank-card call
 * returns the page to open for binding.
 */
package app.repo

import io.reactivex.Observable
import ru.lorririx.volga.api.CardsApi
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.UrlResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CardsRepository @Inject constructor(private val api: CardsApi) {
    fun getCards(): Observable<List<Card>> = api.getCards()

    fun getCard(id: String): Observable<Card> = api.getCard(id)

    /** The page where a bank card is bound. */
    fun addBankCard(): Observable<UrlResponse> = api.addBankCard()
}

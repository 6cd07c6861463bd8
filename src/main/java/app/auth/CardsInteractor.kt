/*
 * Wraps the card repository so every request subscribes on the io scheduler. There is no
 * observeOn, so results arrive on whatever thread the repository emits on.
 */
package app.auth

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.repo.CardsRepository
import javax.inject.Inject
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.UrlResponse

/**
 * The signed-in account's transport cards and the bank-card binding page.
 */
class CardsInteractor @Inject constructor(private val cardsRepository: CardsRepository) {

    fun getCards(): Observable<List<Card>> =
        cardsRepository.getCards()
            .subscribeOn(Schedulers.io())

    fun getCard(id: String): Observable<Card> =
        cardsRepository.getCard(id)
            .subscribeOn(Schedulers.io())

    /**
     * The page where the server binds a bank card.
     */
    fun addBankCard(): Single<UrlResponse> =
        cardsRepository.addBankCard()
            .firstOrError()
            .subscribeOn(Schedulers.io())
}

/*
 * Retrofit calls for the account's transport cards. They list all cards, fetch one by its string
 * id, and start adding a bank card, which returns a URL response rather than a card.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.UrlResponse

/**
 * Transport cards of the account.
 */
interface CardsApi {
    @GET("cards")
    fun getCards(): Observable<List<Card>>

    @GET("cards/{id}")
    fun getCard(@Path("id") id: String): Observable<Card>

    /** The page where a bank card is entered. */
    @POST("cards/bank")
    fun addBankCard(): Observable<UrlResponse>
}

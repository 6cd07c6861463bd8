/*
 * One Retrofit call that fetches the news feed, parsed as XML into NewsResponse.
 */
package ru.lorririx.volga.api

import io.reactivex.Observable
import retrofit2.http.GET
import ru.lorririx.volga.api.response.NewsResponse

/**
 * The RSS news feed (XML).
 */
interface NewsApi {
    @GET("rss")
    fun getNews(): Observable<NewsResponse>
}

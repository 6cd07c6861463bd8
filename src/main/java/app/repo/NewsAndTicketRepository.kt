/*
 * Passes paging and news requests straight to the two APIs, turning a Page into the offset and
 * limit that the ticket and operation endpoints take.
 */
package app.repo

import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import paging.Page
import ru.lorririx.volga.api.ClientApi
import ru.lorririx.volga.api.NewsApi
import ru.lorririx.volga.api.request.OperationsRequest
import ru.lorririx.volga.api.response.NewsResponse
import ru.lorririx.volga.model.Operation
import ru.lorririx.volga.model.Ticket

@Singleton
class NewsAndTicketRepository @Inject constructor(
    private val api: ClientApi,
    private val newsApi: NewsApi
) {

    fun getTickets(page: Page): Observable<List<Ticket>> {
        return api.getTickets(page.offset, page.limit)
    }

    fun getOperations(page: Page): Observable<List<Operation>> {
        // Every page sends an OperationsRequest built with its default arguments.
        return api.getOperations(page.offset, page.limit, OperationsRequest())
    }

    fun getNews(): Observable<NewsResponse> {
        return newsApi.getNews()
    }
}

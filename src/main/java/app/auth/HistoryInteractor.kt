/*
 * Passes the page on to the repository and subscribes on io; moving results to the main thread is
 * left to the caller.
 */
package app.auth

import app.repo.NewsAndTicketRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import paging.Page
import ru.lorririx.volga.model.Operation

/**
 * The account's operations, a page at a time.
 */
class HistoryInteractor @Inject constructor(private val repository: NewsAndTicketRepository) {

    fun getOperations(page: Page): Observable<List<Operation>> =
        repository.getOperations(page)
            .subscribeOn(Schedulers.io())
}

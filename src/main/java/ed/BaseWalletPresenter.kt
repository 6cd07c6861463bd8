package ed

import androidx.lifecycle.MutableLiveData
import app.auth.AuthInteractor
import app.screens.DialogScreen
import app.screens.Screen
import base.BaseViewModel
import items.BalanceItem
import hd.OperationItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import paging.Page

/**
 * A wallet screen: its balance and its operations, loaded a page at a time; refresh starts over
 * from the first page.
 */
abstract class BaseWalletPresenter(authInteractor: AuthInteractor) : BaseViewModel(authInteractor) {

    val balanceLiveData = MutableLiveData<BalanceItem>()
    val operationsLiveData = MutableLiveData<List<OperationItem>>()
    val dialogLiveData: MutableLiveData<DialogScreen>
        get() = getDialogEvent()

    private val operations = mutableListOf<OperationItem>()
    private var pageDisposable: Disposable? = null
    private var lastPage = false

    abstract fun loadOperations(page: Page): Observable<List<OperationItem>>

    abstract fun loadBalance(): Observable<BalanceItem>

    abstract fun clearState()

    abstract fun addMobile()

    abstract fun openAddPass()

    fun refresh() {
        clearState()
        operations.clear()
        lastPage = false
        pageDisposable?.dispose()
        pageDisposable = null
        subscribeObservable(loadBalance()) { balanceLiveData.value = it }
        loadNextPage()
    }

    /**
     * Loads the page after those shown, unless one is loading or the last one came short.
     */
    fun loadNextPage() {
        if (lastPage || pageDisposable?.isDisposed == false) return
        pageDisposable = subscribeObservable(loadOperations(Page(operations.size, PAGE_SIZE))) {
            lastPage = it.size < PAGE_SIZE
            operations.addAll(it)
            operationsLiveData.value = operations.toList()
        }
    }

    fun sendNavigation(screen: Screen<*>) = navigate(screen)

    @JvmName("subscribeSource")
    fun <T> subscribeObservable(source: Observable<T>, onNext: (T) -> Unit): Disposable =
        track(source, onNext)

    companion object {
        const val PAGE_SIZE = 20
    }
}

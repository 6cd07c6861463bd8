/*
 * Starts adding a bank card through the cards interactor and opens the returned URL in a web view,
 * while cancelling goes back to the add-card screen.
 */
package app.bankcard

import app.auth.AuthInteractor
import app.auth.CardsInteractor
import base.BaseViewModel
import app.screens.Screen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import javax.inject.Inject
import ru.lorririx.volga.model.UrlResponse

class AddBankCardPresenter @Inject constructor(
        authInteractor: AuthInteractor,
        private val cardsInteractor: CardsInteractor
) : BaseViewModel(authInteractor) {

    fun addBankCard() {
        // onSubscribe and onTerminate bracket the request, and results switch to the main thread
        // before the navigation consumer runs; retry is enabled.
        subscribeWithRetry(
                cardsInteractor.addBankCard()
                        .doOnSubscribe { onSubscribe() }
                        .doOnTerminate { onTerminate() }
                        .observeOn(AndroidSchedulers.mainThread()),
                Consumer<UrlResponse> {
                    navigateTo(Screen.WebViewBaseScreen.RootWebViewAltScreen(it.url))
                },
                retry = true
        )
    }

    fun onCancel() {
        navigateTo(Screen.AddCardScreen)
    }
}

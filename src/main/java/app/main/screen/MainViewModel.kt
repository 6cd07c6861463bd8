/*
 * Loads the mobile balance and the card list, keeps them for navigation and exposes them to the
 * screen through LiveData. loadData combines both sources and stores and maps the pair in
 * applyData. After both sources complete, it starts subscribeCardUpdates, which refetches each
 * known card on a five-minute timer and patches the matching entry in cardItems. Clicks from the
 * screen read the stored balance and cards, so they do nothing until a load has succeeded.
 * Balance-update push events trigger a full reload, and both long-lived subscriptions are disposed
 * in onDetach.
 */
package app.main.screen

import app.analytics.Analytics
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import app.auth.AuthInteractor
import app.auth.CardsInteractor
import app.auth.MobileCardInteractor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import items.BalanceItem
import items.CardItem
import app.mainservices.MainServicesFactory
import mappers.BalanceMapper
import mappers.CardsMapper
import app.screens.Screen
import app.push.PushEventBus
import util.EmptyConsumer
import util.ResourceManager
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.PushEvent
import ru.lorririx.volga.ui.main.widget.MainServicesView
import ru.datapax.yaroslavl.R

class MainViewModel @Inject constructor(
    authInteractor: AuthInteractor,
    private val interactor: MobileCardInteractor,
    private val cardsInteractor: CardsInteractor,
    private val balanceMapper: BalanceMapper,
    private val analytics: Analytics,
    private val cardsMapper: CardsMapper,
    private val pushEventBus: PushEventBus,
    private val mainServicesFactory: MainServicesFactory,
    private val rm: ResourceManager
) : BaseViewModel(authInteractor) {

    companion object

    private var pushEventsDisposable: Disposable? = null
    val balanceLiveData = MutableLiveData<BalanceItem>()
    private var cardsDisposable: Disposable? = null
    val cardsLiveData = MutableLiveData<List<CardItem>>()
    val servicesLiveData = MutableLiveData<List<MainServicesView.ServiceItem>>()
    /**
     * A sorted list of the last loaded cards; onCardSelected looks cards up here, and
     * subscribeCardUpdates refetches these ids.
     */
    private var cards: List<Card> = emptyList()
    /**
     * Holds the mapped cards in the same order as cards; updates replace single entries in place,
     * and the same list object is posted again to cardsLiveData.
     */
    private val cardItems: MutableList<CardItem> = ArrayList()
    private var balance: Balance? = null

    fun onCardSelected(cardId: String) {
        cards.firstOrNull { it.id == cardId }?.let {
            navigate(Screen.CardOperationsScreen(it))
        }
    }

    fun onBalanceClicked() {
        balance?.let {
            navigate(Screen.MobileCardOperationsScreen(it))
        }
    }

    fun loadData() {
        addDisposable {
            // combineLatest emits once both sources have a value and again whenever either emits,
            // pairing the latest balance with the latest cards; it completes only when both
            // sources complete, and only then do card updates start.
            Observable.combineLatest(interactor.getBalance(), loadCards(),
                    BiFunction { balance: Balance, cards: List<Card> -> Pair(balance, cards) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        hideProgress()
                    }
                    .subscribe({
                        applyData(it.first, it.second)
                    }, getErrorHandler(), {
                        subscribeCardUpdates()
                    })
        }
    }

    private fun loadServices() {
        servicesLiveData.setValue(mainServicesFactory.buildServices())
    }

    private fun applyData(balance: Balance, cards: List<Card>) {
        this.balance = balance
        // Cards are ordered by id, so ids b, a, c are stored and shown as a, b, c.
        this.cards = cards.sortedWith(compareBy { it.id })
        this.cardItems.clear()
        this.cardItems.addAll(cardsMapper.mapCards(this.cards))

        balanceLiveData.setValue(balanceMapper.map(balance))
        cardsLiveData.setValue(this.cardItems)
    }

    // Reloads every card again every five minutes
    private fun subscribeCardUpdates() {
        // Disposing first keeps a single update loop, since every completed loadData calls this
        // again.
        cardsDisposable?.dispose()
        // Each timer tick resubscribes fromIterable over the list captured now; flatMap lets
        // responses arrive in any order, so results are matched by id, not position. An error from
        // any fetch reaches EmptyConsumer and ends this stream until loadData completes again.
        cardsDisposable = Observable.fromIterable(cards)
                .repeatWhen { Observable.timer(5, TimeUnit.MINUTES).repeat() }
                .flatMap { card -> cardsInteractor.getCard(card.id) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ card ->
                    val index = cardItems.indexOfFirst { it.cardId == card.id }
                    // indexOfFirst returns -1 for a card no longer listed, which fails this check,
                    // so such a result is dropped.
                    if (index in cardItems.indices) {
                        cardItems[index] = cardsMapper.mapCard(card)
                        cardsLiveData.setValue(cardItems)
                    }
                }, EmptyConsumer())
    }

    private fun subscribePushEvents() {
        // Only UpdateBalanceEvent passes the filter, and each one reruns loadData.
        pushEventsDisposable = pushEventBus.observe()
                .filter { it is PushEvent.UpdateBalanceEvent }
                .subscribe({ loadData() }, EmptyConsumer())
    }

    private fun loadCards(): Observable<List<Card>> {
        // With cads_enable off, an empty list is emitted at once, so combineLatest still gets a
        // cards value and can complete.
        if (rm.getBoolean(R.bool.cads_enable))
            return cardsInteractor.getCards()
        else
            return Observable.just(listOf())
    }

    fun onServiceClicked(serviceItem: MainServicesView.ServiceItem) {
        // Each step is skipped when its field is null, so an item may log without navigating or
        // the reverse.
        serviceItem.analyticsEvent?.let { analytics.logEvent(it) }
        serviceItem.link?.let { navigate(it) }
    }

    fun onBalanceInfoClicked() {
        balance?.let {
            navigate(Screen.OperationsScreen(it))
        }
    }

    override fun onDetach() {
        super.onDetach()
        pushEventsDisposable?.dispose()
        cardsDisposable?.dispose()
    }

    override fun onAttach() {
        super.onAttach()
        // Services come from the factory on each attach, apart from loadData.
        loadServices()
    }

    override fun onSetup() {
        subscribePushEvents()
    }

    fun addMobileCard() {
        // With mobile_only_cards_mode off, this acts exactly like tapping the balance info; with
        // it on, a mobile card is requested and the returned url opens in a web view.
        if (!rm.getBoolean(R.bool.mobile_only_cards_mode))
            onBalanceInfoClicked()
        else
            subscribeSafely(interactor.addMobileCard()
                    .doOnSubscribe { showProgress() }
                    .doOnTerminate {
                        hideProgress()
                    }
                    .observeOn(AndroidSchedulers.mainThread()), Consumer {
                        navigate(Screen.WebViewBaseScreen.RootWebViewScreen(it.url))
                    })
    }
}

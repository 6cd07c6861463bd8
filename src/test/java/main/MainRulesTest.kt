/*
 * Tests the rules of the main screen and wallet on real app classes built by make. Each
 * constructor is resolved by reflection, and API interfaces become dynamic proxies that answer
 * from the answers map by method name. Rx io and main-thread work run inline on the test thread,
 * while computation timing runs on a TestScheduler the test advances by hand. An API method with
 * no answer throws UnsupportedOperationException, so each test lists exactly the calls it expects.
 */
package main

import android.app.Activity
import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import app.main.screen.MainViewModel
import app.mainservices.MainServicesFactory
import app.repo.AccountRepository
import base.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import items.BalanceItem
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.AppConfig
import ru.lorririx.volga.model.Balance
import ru.lorririx.volga.model.Card
import ru.lorririx.volga.model.Wallet
import ru.lorririx.volga.model.WalletType
import ru.lorririx.volga.ui.main.widget.MainMobileView
import ru.lorririx.volga.ui.main.widget.MainServicesView.ServiceItem
import wallet.WalletPresenter

/**
 * The rules the main screen and the wallet rest on, with the app's own classes over APIs whose
 * answers the test gives.
 */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Keyed by method name only, so overloads share one answer. The lambda receives the call's
     * arguments.
     */
    private val answers = HashMap<String, (Array<Any?>) -> Any?>()
    /**
     * Becomes the computation scheduler, so timed work moves only when advanceTimeBy is called.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // Trampoline runs each subscription inline, so results are already in place when the call
        // under test returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Removes the scheduler hooks so they do not carry into other tests in the same JVM.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun servicesKeepArrayOrderAndListBmsOnlyWhenEnabled() {
        // make builds every object anew; the factory and the config source share only the
        // Application and, through it, the stored preferences.
        val factory = make(MainServicesFactory::class.java) as MainServicesFactory
        val withoutBms = listOf(ServiceItem.OdnakassaServiceItem::class, ServiceItem.TariffsServiceItem::class,
            ServiceItem.NewsServiceItem::class, ServiceItem.BlindServiceItem::class)
        assertEquals(withoutBms, factory.buildServices().map { it::class })
        (make(AccountRepository.LocalConfigSource::class.java) as AccountRepository.LocalConfigSource)
            .saveAppConfig(AppConfig(beaconEnabled = "true")).blockingAwait()
        // Worked order with beaconEnabled "true": the Bms item goes in at index 1, giving
        // Odnakassa, Bms, Tariffs, News, Blind.
        assertEquals(withoutBms.take(1) + ServiceItem.BmsServiceItem::class + withoutBms.drop(1),
            factory.buildServices().map { it::class })
    }

    @Test
    fun balanceShowsCashOrCardWalletOrAddPrompt() {
        val view = MainMobileView(ContextThemeWrapper(app, R.style.AppTheme))
        fun shown() = listOf(R.id.balanceLayout, R.id.addWalletsLayout, R.id.cardWalletLayout)
            .filter { view.findViewById<View>(it).visibility == View.VISIBLE }
        // In each case exactly one of the three layouts is visible.
        view.setBalance(BalanceItem(isCard = false, cashText = "12.00", passText = null))
        assertEquals(listOf(R.id.balanceLayout), shown())
        assertEquals("12.00", view.findViewById<TextView>(R.id.cashValue).text.toString())
        // A card balance with an empty passText and no card shows the add prompt instead of the
        // cash.
        view.setBalance(BalanceItem(isCard = true, cashText = "12.00", passText = ""))
        assertEquals(listOf(R.id.addWalletsLayout), shown())
        view.setBalance(BalanceItem(isCard = true, cashText = null, passText = null, card = BalanceItem.Card("4276", R.drawable.ic_card_wallet)))
        assertEquals(listOf(R.id.cardWalletLayout), shown())
        assertEquals("4276", view.findViewById<TextView>(R.id.cardNumberLabel).text.toString())
    }

    @Test
    fun cardsAreRefreshedByIdEveryFiveMinutes() {
        var cash = 150
        answers["getBalance"] = { Observable.just(Balance()) }
        // The API returns card b first, but the screen lists a before b.
        answers["getCards"] = { Observable.just(listOf(Card("b", "2", 200), Card("a", "1", 100))) }
        // Card "b" answers as a card the list no longer has: that answer is dropped.
        answers["getCard"] = { Observable.just(if (it[0] == "a") Card("a", "1", cash) else Card("x", "9", 0)) }
        val vm = make(MainViewModel::class.java) as MainViewModel
        vm.loadData()
        fun shown() = vm.cardsLiveData.value!!.map { it.cardId to it.cashValue }
        // Expected text comes from the same format resource the app uses, given the amount as a
        // double.
        fun rub(amount: Int) = app.getString(R.string.main_cash_format, amount.toDouble())
        assertEquals(listOf("a" to rub(150), "b" to rub(200)), shown())
        // The getCard answer reads cash on each call, so refreshes from now on return 300.
        cash = 300
        // At 4 minutes no refresh has run. The refresh at 5 minutes updates card a to 300, while
        // card b keeps 200 because its answer is dropped.
        clock.advanceTimeBy(4, TimeUnit.MINUTES)
        assertEquals(listOf("a" to rub(150), "b" to rub(200)), shown())
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        assertEquals(listOf("a" to rub(300), "b" to rub(200)), shown())
    }

    @Test
    fun cardWalletIsRemovedOnlyOnOkOfTheRemoveDialog() {
        val removed = ArrayList<Any?>()
        // The screen opens with a balance without the card wallet; the fresh one it loads has it.
        answers["getBalance"] = { Observable.just(Balance(wallets = listOf(Wallet(id = 5, type = WalletType(7, "card"))))) }
        answers["getOperations"] = { Observable.just(emptyList<Any>()) }
        answers["removeWallet"] = { removed.add(it[0]); Observable.just(Unit) }
        val presenter = make(WalletPresenter::class.java) as WalletPresenter
        // Starts from a balance without the card wallet, so the wallet id to remove comes from the
        // balance the presenter loads.
        presenter.setBalance(Balance())
        presenter.showRemoveCardDialog()
        val request = presenter.getDialogEvent().value!!.requestCode
        assertEquals(WalletPresenter.DIALOG_REQUEST_REMOVE, request)
        // A cancel with the right code, or OK with a different code, leaves the wallet in place.
        presenter.onActivityResult(request, Activity.RESULT_CANCELED, null)
        presenter.onActivityResult(request + 1, Activity.RESULT_OK, null)
        assertEquals(emptyList<Any>(), removed)
        // Only OK with the remove request code calls removeWallet, once, with the loaded wallet's
        // id of 5.
        presenter.onActivityResult(request, Activity.RESULT_OK, null)
        assertEquals(listOf<Any>(5L), removed)
        assertEquals(app.getString(R.string.replenish_card_removed_label), presenter.messageLiveData.value)
        assertEquals(BaseViewModel.Command.Back, presenter.commands.value)
    }

    /** Builds a class through its injected constructor; interfaces (the APIs) answer from [answers]. */
    private fun make(type: Class<*>): Any = when {
        // Every Application parameter gets the one test app. Any other class is built through its
        // @Inject constructor, or its first public one, with each parameter made recursively and
        // anew.
        type == Application::class.java -> app
        // A method with no arguments passes null args, hence emptyArray. An answer that returns
        // null also ends in UnsupportedOperationException.
        type.isInterface -> Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answers[method.name]?.invoke(args ?: emptyArray()) ?: throw UnsupportedOperationException(method.name)
        }
        else -> (type.constructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) } ?: type.constructors.first())
            .let { it.newInstance(*it.parameterTypes.map { p -> make(p) }.toTypedArray()) }
    }
}

/*
 * Drives RootActivity end to end against a BackendServer on a fixed local port. Before each test,
 * it registers and confirms a phone over raw OkHttp and stores the returned account, so the app
 * starts signed in. It also opens the server's bank-card and mobile-wallet pages so the account
 * has one card and a mobile wallet. Screen content is polled with waitFor until the app's
 * asynchronous loads arrive. Server state is read back through the same raw helpers, which send
 * the bearer token once it is set.
 */
package main

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Insets
import android.view.WindowInsets
import android.widget.RelativeLayout
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.screen.MainFragment
import app.main.screen.MainViewModel
import app.push.PushEventBus
import app.screens.Screen
import base.Navigator
import app.repo.PreferencesStorage
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.PushEvent
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.ui.cards.add.AddCardActivity
import ru.lorririx.volga.ui.cards.operations.CardOperationsActivity
import ru.lorririx.volga.ui.operations.OperationsActivity
import ru.lorririx.volga.ui.maps.MapsActivity
import ru.lorririx.volga.ui.menu.MenuActivity
import ru.lorririx.volga.ui.root.RootActivity
import ru.lorririx.volga.ui.tariffs.TariffsActivity
import start.AppStartTest.Companion.waitFor
import ru.lorririx.volga.ui.webview.WebViewActivity
import storage.AccountStorage

/**
 * The main screen as a signed-in user opens it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h1600dp")
class MainScreenTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in
     * signIn.
     */
    private val server = BackendServer()
    private val app = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()
    /**
     * Unset during register and confirm, so those two calls go without an Authorization header.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        server.start()
        val phone = "79990001122"
        call("auth/register", """{"phone":"$phone","try_number":1,"try_notification":false}""")
        // The code is the one issued by the register call just above, read straight from the
        // server.
        val account = call("auth/confirm", """{"phone":"$phone","code":"${server.codeFor(phone)}"}""")
        // Saved through the same AccountStorage the app reads, which is what makes RootActivity
        // open signed in.
        AccountStorage(PreferencesStorage(app)).save(Gson().fromJson(account, AccountEntity::class.java))
        token = account["token"].asString
        // Each opened bank-card page binds one card to the account, so the account has one card
        // after setUp.
        openPage(call("cards/cards/bank")["url"].asString)
        openPage(call("client/wallets/mobile")["url"].asString)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun mainScreenShowsBalanceCardsAndServicesAndOpensTheirScreens() {
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val shadowApp = shadowOf(app)
        // Reads the expected cash from the server's wallet whose type has category_id 1.
        val cash = JsonParser.parseString(get("client/balance")).asJsonObject.getAsJsonArray("wallets")
            .first { it.asJsonObject["type"].asJsonObject["category_id"].asInt == 1 }.asJsonObject["amount"].asInt
        val cashText = app.getString(R.string.main_cash_format, cash.toDouble())
        // Polls until the cash label shows exactly the server's amount in the app's format.
        waitFor { activity.text(R.id.cashValue).takeIf { it == cashText } }
        assertEquals(listOf(cardNumbers().single()), rowTexts(activity, R.id.cardsRecycler, R.id.numberLabel))

        val tiles = rowTexts(activity, R.id.servicesRecycler, R.id.serviceLabel)
        assertEquals(listOf(R.string.main_odnakassa_title, R.string.menu_tariffs, R.string.main_region_news_title,
            R.string.menu_blind).map { app.getString(it) }, tiles)
        // Child 1 is the second tile in the order asserted above.
        activity.findViewById<RecyclerView>(R.id.servicesRecycler).getChildAt(1).performClick()
        // nextStartedActivity removes the intent it returns, so each launch is checked once and
        // does not leak into the next check.
        waitFor { shadowApp.nextStartedActivity }.let { assertEquals(TariffsActivity::class.java.name, it.component?.className) }
        activity.findViewById<RecyclerView>(R.id.cardsRecycler).getChildAt(0).performClick()
        waitFor { shadowApp.nextStartedActivity }.let { assertEquals(CardOperationsActivity::class.java.name, it.component?.className) }
        // The app bar's two items open the map and the menu.
        for ((item, screen) in listOf(R.id.mapItem to MapsActivity::class.java, R.id.menuItem to MenuActivity::class.java)) {
            activity.findViewById<View>(item).performClick()
            assertEquals(screen.name, waitFor { shadowApp.nextStartedActivity }.component?.className)
        }

        // Swipe-to-refresh and a balance push each load the cards the server has now.
        openPage(call("cards/cards/bank")["url"].asString)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { rowTexts(activity, R.id.cardsRecycler, R.id.numberLabel).takeIf { it.size == 2 } }
        // A third card is bound first, so the push-triggered reload has something new to show.
        openPage(call("cards/cards/bank")["url"].asString)
        val presenter = (activity.supportFragmentManager.findFragmentById(R.id.container) as MainFragment).presenter!!
        (MainViewModel::class.java.getDeclaredField("pushEventBus").apply { isAccessible = true }.get(presenter) as PushEventBus)
            .publish(PushEvent.UpdateBalanceEvent).subscribe()
        // Waits until the rows match the server's three card numbers, in any order.
        waitFor { rowTexts(activity, R.id.cardsRecycler, R.id.numberLabel).takeIf { it.sorted() == cardNumbers().sorted() } }

        // The balance opens the wallet, which removes the card wallet only after the dialog's OK.
        activity.findViewById<View>(R.id.balanceLayout).performClick()
        val walletIntent = waitFor { shadowApp.nextStartedActivity }
        // The activity is built from the captured intent so it gets the extras the balance click
        // put in.
        val wallet = Robolectric.buildActivity(OperationsActivity::class.java, walletIntent).setup().get()
        waitFor { wallet.findViewById<View>(R.id.removeCardButton).takeIf { it.visibility == View.VISIBLE } }.performClick()
        // Cancelling leaves the card wallet (category_id 7) on the server.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(cardWalletOnServer())
        wallet.findViewById<View>(R.id.removeCardButton).performClick()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // After OK, the wallet screen finishes once the removal has completed.
        waitFor { wallet.takeIf { it.isFinishing } }
        assertTrue(!cardWalletOnServer())

        // Adding a bank card opens the page the server returned in the web view.
        Robolectric.buildActivity(AddCardActivity::class.java).setup()
        // Building AddCardActivity starts WebViewActivity. Only that launch is taken, and other
        // queued intents are skipped.
        val page = waitFor { shadowApp.nextStartedActivity?.takeIf { it.component?.className == WebViewActivity::class.java.name } }
        // single requires exactly one String extra that holds the bank-card page path.
        val url = page.extras!!.keySet().mapNotNull { page.extras!!.get(it) as? String }.single { it.contains("/docs/bank-card") }
        openPage(url)
        // Worked count: one card from setUp, two from the refresh steps and one from this page
        // make four.
        assertEquals(4, cardNumbers().size)
    }

    /** A fragment screen over the main one takes its view away; insets reach only a live view. */
    @Test
    fun bottomInsetSkipsTheMainViewWhileAnotherScreenIsOverIt() {
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        val container = activity.findViewById<View>(R.id.container)
        // Insets are dispatched at the fragment container, as the window would deliver them.
        fun inset(bottom: Int) = container.dispatchApplyWindowInsets(
            WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, bottom)).build())
        Navigator.open(activity, Screen.HistoryFragmentScreen)
        // Idling runs the pending fragment transaction, so the history screen really covers the
        // main one before the first inset.
        shadowOf(Looper.getMainLooper()).idle()
        inset(48)
        activity.supportFragmentManager.popBackStackImmediate()
        inset(24)
        val padding = activity.findViewById<View>(R.id.bottomPaddingView).layoutParams as RelativeLayout.LayoutParams
        // Only the inset sent after the pop reaches the main view, so the margin is 24, not 48.
        assertEquals(24, padding.bottomMargin)
    }

    private fun answerDialog(button: Int) {
        // Idle before the click so the dialog is shown, and after it so the button's callback
        // runs.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun cardWalletOnServer() = JsonParser.parseString(get("client/balance")).asJsonObject.getAsJsonArray("wallets")
        .any { it.asJsonObject["type"].asJsonObject["category_id"].asInt == 7 }

    private fun cardNumbers() = JsonParser.parseString(get("cards/cards")).asJsonArray.map { it.asJsonObject["number"].asString }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun rowTexts(activity: Activity, recyclerId: Int, textId: Int): List<String> {
        val recycler = activity.findViewById<RecyclerView>(recyclerId)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    /**
     * Posts the JSON body and parses the reply as a JSON object, which throws if the server
     * answers with anything else.
     */
    private fun call(path: String, json: String = "{}"): JsonObject = JsonParser.parseString(
        send(Request.Builder().url(BASE + path).post(json.toRequestBody("application/json".toMediaType())))).asJsonObject

    private fun get(path: String) = send(Request.Builder().url(BASE + path))

    /** Opens a page as the web view would; the stand-in binds the card or wallet it is for. */
    private fun openPage(url: String) = send(Request.Builder().url(url))

    private fun send(builder: Request.Builder): String {
        if (::token.isInitialized) builder.header("Authorization", "Bearer $token")
        // The status code is not checked: the body is returned for any reply, and use closes the
        // response.
        return http.newCall(builder.build()).execute().use { it.body!!.string() }
    }

    companion object {
        /**
         * Must match the port BackendServer listens on.
         */
        private const val BASE = "http://127.0.0.1:18080/"
    }
}

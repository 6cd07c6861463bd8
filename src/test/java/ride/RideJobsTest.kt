package ride

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.screens.Screen
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Date
import model.SchoolPass
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import app.repo.PreferencesStorage
import ru.datapax.yaroslavl.R
import start.AppStartTest.Companion.waitFor
import ru.lorririx.volga.model.auth.AccountEntity
import ru.lorririx.volga.ui.operations.OperationsActivity
import ru.lorririx.volga.ui.replenish.pass.ReplenishPassActivity
import ru.lorririx.volga.ui.ride.RideActivity
import ru.lorririx.volga.ui.school.SchoolPassActivity
import ru.lorririx.volga.ui.station.StationsActivity
import storage.AccountStorage

/**
 * The ride, school pass and pass purchase screens against the stand-in server, for a user who
 * signed in earlier.
 */
@RunWith(RobolectricTestRunner::class)
class RideJobsTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own server with no users,
     * codes or tokens left from another.
     */
    private val server = BackendServer()
    private val http = OkHttpClient()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Empty until setUp reads it from auth/confirm, so the register and confirm calls go out as
     * "Bearer " with no token. The server finds no user for that header, and the auth endpoints do
     * not need one.
     */
    private var token = ""

    @Before
    fun setUp() {
        server.start()
        // Eleven digits, the only length auth/register accepts; any other count gets a 400.
        val phone = "79990001122"
        // With try_notification false the server never answers by push, so it stores an SMS or
        // call code for this phone, which codeFor then returns.
        post("auth/register", """{"phone":"$phone","try_number":0,"try_notification":false}""")
        // auth/confirm answers with user_id, phone and token and removes the code, so the same
        // code would not confirm twice.
        val account = Gson().fromJson(post("auth/confirm", """{"phone":"$phone","code":"${server.codeFor(phone)}"}"""), AccountEntity::class.java)
        token = account.token
        // Saved before any activity is built, so the account is already in preferences when a
        // screen starts.
        AccountStorage(PreferencesStorage(app)).save(account)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Sends a GET when body is null and a JSON POST otherwise, always with the bearer token. It
     * returns the response text without looking at the status, so an error comes back as its JSON
     * body; use closes the response.
     */
    private fun call(path: String, body: String?): String = http.newCall(Request.Builder()
        .url("http://127.0.0.1:18080/$path").header("Authorization", "Bearer $token")
        .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }.build()
    ).execute().use { it.body!!.string() }

    private fun post(path: String, body: String) = call(path, body)

    /**
     * Wallet 0 is the cash wallet the server creates with the account, and pass and card wallets
     * are appended after it, so index 0 keeps pointing at the cash.
     */
    private fun cash(): Int = Gson().fromJson(call("client/balance", null), JsonObject::class.java)
        .getAsJsonArray("wallets")[0].asJsonObject["amount"].asInt


    /**
     * Screens without extras, such as SchoolPassScreen, get an empty Bundle; setup() takes the
     * activity through create, start and resume, so it is showing when returned.
     */
    private fun <A : Activity> open(type: Class<A>, screen: Screen<*>): A =
        Robolectric.buildActivity(type, Intent(app, type).putExtras(screen.extras ?: android.os.Bundle())).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Under Robolectric a RecyclerView has no view holders until it is measured and laid out.
     * measure(0, 0) passes unspecified specs, and the 1000 by 1000 layout binds the rows that fit,
     * so the !! fails for a position outside that area.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1000, 1000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun rideScreenShowsTheVehiclesRideAndATapBuysATicket() {
        // RideScreen("bus-101") names the vehicle; for a route without a stop fare the server
        // offers one cash payment of the route's whole price, 35 here.
        val activity = open(RideActivity::class.java, Screen.RideScreen("bus-101"))
        // The ride arrives from the server asynchronously, so the checks start only once the price
        // label has text.
        waitFor { activity.text(R.id.priceLabel).ifEmpty { null } }
        assertEquals(app.getString(R.string.route), activity.text(R.id.titleLabel))
        assertTrue(activity.text(R.id.routeLabel).endsWith("№1"))
        // The amount follows two spaces, the form PriceFormatter gives a cash price.
        assertEquals("  35", activity.text(R.id.priceLabel))

        val recycler = activity.findViewById<RecyclerView>(R.id.paymentRecycler)
        val pay = recycler.row(0).findViewById<Button>(R.id.payButton)
        assertEquals(app.getString(R.string.ride_payment_cash_btn), pay.text.toString())
        // Read before the tap, so the wait below can tell when the purchase has reached the
        // server.
        val before = cash()
        pay.performClick()
        assertEquals(before - 35, waitFor { cash().takeIf { it < before } })
        // The row is fetched again on each probe because the list may rebind after the purchase;
        // the wait ends once the pay button is disabled.
        waitFor { recycler.row(0).findViewById<Button>(R.id.payButton).isEnabled.takeIf { !it } }
    }

    /** Taxi 33 (stops Вокзал, Речной порт, Стадион, Больница) charges 12 a stop of the stretch picked. */
    @Test
    fun fixedRouteRideTakesThePickedStationsAndChargesTheirStretch() {
        // The controller is kept, unlike in open, so pick can pause and resume the ride screen.
        val ride = Robolectric.buildActivity(RideActivity::class.java,
            Intent(app, RideActivity::class.java).putExtras(Screen.RideScreen("taxi-33").extras!!)).setup()
        val activity = ride.get()
        val title = { activity.text(R.id.titleLabel) }
        // With no stations given, the server returns the fixed route's ride without stations or
        // payments, so the title asks for both stations.
        assertEquals(app.getString(R.string.choose_several_stations), waitFor { title().ifEmpty { null } })
        assertTrue(activity.shown(R.id.startStationBtn) && activity.shown(R.id.endStationBtn))

        // A tap opens the station list; a row keeps its station (none: back), then the ride screen comes back.
        fun pick(tap: Int, position: Int?) {
            // nextStartedActivity removes the intent it returns, so each pick reads the intent of
            // its own tap.
            activity.findViewById<View>(tap).performClick()
            val list = Robolectric.buildActivity(StationsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            if (position != null) list.findViewById<RecyclerView>(R.id.stationsRecycler).row(position).performClick()
            else list.onBackPressed()
            assertTrue(list.isFinishing)
            // Plays the list closing over the ride screen: the ride screen gets onPause and then
            // onResume.
            ride.pause().resume()
        }
        pick(R.id.startStationBtn, null)
        assertEquals(app.getString(R.string.choose_several_stations), title())
        assertTrue(activity.shown(R.id.startStationBtn))

        pick(R.id.startStationBtn, 0)
        // The ride reloads asynchronously, so the wait is first for the title to change, and then
        // the check is on what it changed to.
        assertEquals(app.getString(R.string.choose_one_station), waitFor { title().takeIf { it != app.getString(R.string.choose_several_stations) } })
        assertEquals("Вокзал", activity.text(R.id.fromStationLabel))
        assertFalse(activity.shown(R.id.startStationBtn))

        // Row 2 is Стадион, two stops after Вокзал, so the fare is 12 × 2 = 24, the stop fare
        // times the stop count the server charges.
        pick(R.id.endStationLayout, 2) // the end button's tap lands on its row
        assertEquals("  24", waitFor { activity.text(R.id.priceLabel).ifEmpty { null } })
        assertEquals("Стадион", activity.text(R.id.endStationLabel))
        val before = cash()
        activity.findViewById<RecyclerView>(R.id.paymentRecycler).row(0).findViewById<Button>(R.id.payButton).performClick()
        assertEquals(before - 24, waitFor { cash().takeIf { it < before } })
    }

    /** Native graphics, so the preview can decode the photo the camera saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun schoolScreenWalksPhotoPreviewConfirmCodeAndShowsPasses() {
        // Binds child 501 to the account before the screen opens, so the bindings the screen loads
        // hold one child.
        post("school/bindings/code", """{"child_id":501}""")
        val activity = open(SchoolPassActivity::class.java, Screen.SchoolPassScreen)
        waitFor { if (activity.shown(R.id.takePhotoLayout)) true else null }

        activity.findViewById<Button>(R.id.takePhotoBtn).performClick()
        // Takes the camera intent the button started for a result, so the result below goes back
        // to that same request.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A blank 64 by 64 bitmap goes back in the "data" extra, where ACTION_IMAGE_CAPTURE
        // returns its thumbnail when no output file is given.
        val photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        waitFor { if (activity.shown(R.id.confirmPhotoLayout)) true else null }
        assertTrue(activity.shown(R.id.confirmPhotoBtn))
        assertFalse(activity.shown(R.id.faceDetectErrorLabel))

        activity.findViewById<Button>(R.id.confirmPhotoBtn).performClick()
        // The server's bindings/code answer is 100000 plus a number below 900000, so the code is
        // always six digits.
        val code = waitFor { activity.text(R.id.codeLabel).ifEmpty { null } }
        assertEquals(6, code.length)
        assertTrue(activity.shown(R.id.locationLayout))
        waitFor { if (activity.shown(R.id.passesInfoLabel)) true else null }
    }

    /** The three label cases: no passes, one still valid, all expired. */
    @Test
    fun passLabelTellsEmptyValidOrAllExpired() {
        val activity = open(SchoolPassActivity::class.java, Screen.SchoolPassScreen)
        // The presenter's LiveData is cast to MutableLiveData so the test can set passes itself.
        // Setting value on the main thread reaches the resumed activity's observer at once, so
        // these checks need no wait.
        @Suppress("UNCHECKED_CAST")
        val passes = activity.getPresenter()!!.getPasses() as MutableLiveData<List<SchoolPass>>
        // Date(0) is the start of 1970, so this pass is always expired.
        val expired = SchoolPass(1, SchoolPass.Type.SCHOOL, "Old", Date(0))
        passes.value = emptyList()
        assertEquals(app.getString(R.string.school_pass_empty_label), activity.text(R.id.passesInfoLabel))
        assertFalse(activity.shown(R.id.passesContentLayout))
        // 86 400 000 ms is one day, so the second pass stays valid through the test and makes the
        // label say a pass is held.
        passes.value = listOf(expired, SchoolPass(2, SchoolPass.Type.SCHOOL, "New", Date(System.currentTimeMillis() + 86_400_000)))
        assertEquals(app.getString(R.string.school_pass_has_label), activity.text(R.id.passesInfoLabel))
        passes.value = listOf(expired)
        assertFalse(activity.shown(R.id.passesInfoLabel))
        assertTrue(activity.shown(R.id.passesContentLayout))
    }

    /** Two passes of different types bought one after the other, then a third the cash is short for. */
    @Test
    fun passScreenShowsPricedPassesAndATapBuysOneFromTheCash() {
        // Built without an intent; its controller is kept so buy can bring the wallet screen back
        // after each purchase.
        val walletScreen = Robolectric.buildActivity(OperationsActivity::class.java).setup()
        val wallet = walletScreen.get()
        // "Buy a pass" on the wallet screen opens the pass screen over it; the wallet comes back when it closes.
        fun passes(): ReplenishPassActivity {
            wallet.findViewById<View>(R.id.addPassButton).performClick()
            walletScreen.pause().stop()
            // The pass list loads from the server, so the helper returns only once passesView is
            // shown.
            return Robolectric.buildActivity(ReplenishPassActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
                .also { a -> waitFor<Boolean> { if (a.shown(R.id.passesView)) true else null } }
        }
        fun price(pass: SchoolPass) = app.getString(R.string.main_cash_format, pass.amount!!.toDouble())
        fun item(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).row(0)
        // The pass screen finishes itself after a purchase; restart and resume then play the
        // wallet screen's return.
        fun buy(a: Activity, item: View) { item.performClick(); waitFor { a.takeIf { it.isFinishing } }; walletScreen.restart().resume() }

        var activity = passes()
        // The passes grouped by type, as the presenter holds them; the expected prices are read
        // from here rather than fixed in the test.
        val groups = activity.getPresenter()!!.getPasses().value!!
        assertFalse(activity.shown(R.id.emptyLabel))
        assertEquals(groups[SchoolPass.Type.RIDES].orEmpty().size, activity.findViewById<RecyclerView>(R.id.ridesPassRecycler).adapter!!.itemCount)
        assertTrue(activity.shown(R.id.schoolPassView))
        // The first pass of each group; getValue throws if the server offered no pass of that
        // type.
        val (school, rides) = listOf(SchoolPass.Type.SCHOOL, SchoolPass.Type.RIDES).map { groups.getValue(it)[0] }
        // School passes are child views of schoolPassView rather than rows of a RecyclerView, so
        // the first one is child 0.
        val row = activity.findViewById<ViewGroup>(R.id.schoolPassView).getChildAt(0)
        assertEquals(price(school), row.findViewById<TextView>(R.id.validLabel).text.toString())
        buy(activity, row)
        assertEquals(app.getString(R.string.replenish_pass_bought_label), ShadowToast.getTextOfLatestToast())
        // The test expects the new account's cash to start at 200, and only the school pass's
        // amount has been taken so far.
        assertEquals(200 - school.amount!!, cash())

        activity = passes()
        assertEquals(price(rides), item(activity, R.id.ridesPassRecycler).findViewById<TextView>(R.id.priceLabel).text.toString())
        buy(activity, item(activity, R.id.ridesPassRecycler))
        val left = 200 - school.amount!! - rides.amount!!
        assertEquals(left, cash())
        val walletTypes = { Gson().fromJson(call("client/balance", null), JsonObject::class.java).getAsJsonArray("wallets").map { it.asJsonObject["type"].asJsonObject } }
        // The server appends each bought pass wallet after cash (1) with category group_id + 1, so
        // 4 and 2 mean the school pass came from group 3 and the rides pass from group 1.
        assertEquals(listOf(1, 4, 2), walletTypes().map { it["category_id"].asInt })
        // The wallet screen the user lands on shows the lowered cash, both passes and both operations.
        waitFor { wallet.text(R.id.passValue).takeIf { it == "${school.name}, ${rides.name}" } }
        assertEquals(app.getString(R.string.main_cash_format, left.toDouble()), wallet.text(R.id.cashValue))
        waitFor { wallet.findViewById<RecyclerView>(R.id.operationsRecycler).adapter!!.itemCount.takeIf { it == 2 } }

        activity = passes()
        item(activity, R.id.daysPassRecycler).performClick()
        // The cash left is below the days pass's price, so the server answers 402 and the screen
        // reports it in a toast and stays open.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it.startsWith("HTTP 402") } }
        assertFalse(activity.isFinishing)
        // The server checks the cash before it adds the pass wallet, so a refused purchase leaves
        // both the cash and the three wallets as they were.
        assertEquals(left, cash())
        assertEquals(3, walletTypes().size)
        (activity.getPresenter()!!.getPasses() as MutableLiveData).value = emptyMap()
        assertTrue(activity.shown(R.id.emptyLabel))
    }
}

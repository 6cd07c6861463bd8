/*
 * Works the blind routes list and the subscription screen through real activities against
 * TestBackend. The default time zone is switched by noonTimeZone and set back after each test. The
 * first test filters routes by vehicle type and by search, then opens a route. The second saves a
 * subscription and checks that both a new screen and a StationPanel read it back.
 */
package blind

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.MapsInteractor
import app.auth.SettingsInteractor
import app.auth.SubscriptionInteractor
import app.map.panel.StationPanel
import app.schedule.IconProvider
import app.screens.Screen
import blind.ui.RouteAdapter
import blind.ui.VehicleTypeAdapter
import com.yandex.mapkit.geometry.Point
import data.TestBackend
import maps.MapsTestSupport.clickRow
import maps.MapsTestSupport.noonTimeZone
import maps.MapsTestSupport.retryWhilePortBusy
import start.AppStartTest.Companion.waitFor
import mapmodel.MapStation
import mapmodel.StationData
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
import org.robolectric.shadows.ShadowToast
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.ui.blind.route.BlindRouteActivity
import ru.lorririx.volga.ui.blind.routeslist.BlindRoutesListActivity
import ru.lorririx.volga.ui.subscription.SubscriptionActivity
import subscription.RoutesAdapter
import util.LiveEvent
import java.util.TimeZone

/**
 * The routes list for blind users and a station's route subscription, as a user works them
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class BlindAndSubscriptionJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: TestBackend
    /**
     * Holds what noonTimeZone returns; tearDown makes it the default again.
     */
    private lateinit var zone: TimeZone

    @Before
    fun setUp() {
        zone = noonTimeZone()
        backend = retryWhilePortBusy { TestBackend(app) }
    }

    @After
    fun tearDown() {
        backend.server.shutdown()
        TimeZone.setDefault(zone)
    }

    @Test
    fun blindListShowsTypesAndRoutesSearchesAndOpensARoute() {
        val activity = Robolectric.buildActivity(BlindRoutesListActivity::class.java).setup().get()
        val typesList = activity.findViewById<RecyclerView>(R.id.typesRecycler)
        val routesList = activity.findViewById<RecyclerView>(R.id.routesRecycler)
        val types = typesList.adapter as VehicleTypeAdapter
        val routes = routesList.adapter as RouteAdapter
        // The type list holds 1 to 4 with type 1 selected first, and that type lists only route 1.
        assertEquals(listOf(1, 2, 3, 4), waitFor { types.types.takeIf { it.isNotEmpty() } })
        assertEquals(1, types.selectedType)
        assertEquals(listOf("1"), waitFor { routes.routes.map { it.name }.takeIf { it.isNotEmpty() } })

        // Row 2 is type 3 of [1, 2, 3, 4], whose only route is 7.
        clickRow(typesList, 2)
        assertEquals(listOf("7"), waitFor { routes.routes.map { it.name }.takeIf { it == listOf("7") } })
        clickRow(routesList, 0)
        assertEquals("to Красная площадь", routesList.getChildAt(0).findViewById<TextView>(R.id.lastStationLabel).text.toString())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(BlindRouteActivity::class.java.name, opened.component?.className)
        // The route screen receives the listed route ids and the tapped position: route 7 at
        // position 0.
        assertEquals(listOf(7L) to 0, opened.getLongArrayExtra("routesIds")!!.toList() to opened.getIntExtra("position", -1))

        activity.findViewById<EditText>(R.id.searchInput).setText("8")
        // A search for 8 matches no route, so the list empties.
        waitFor { routes.routes.takeIf { it.isEmpty() } }
    }

    @Test
    fun subscriptionIsSavedAndReadBackByTheScreenAndTheStationPanel() {
        backend.signIn("79990005566")
        // The intent carries the extras Screen.Subscription builds for station 102, so both
        // screens below open the same station.
        val intent = Intent(app, SubscriptionActivity::class.java).putExtras(Screen.Subscription(102, "Площадь Труда").extras!!)
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.routesRecycler)
        // A lambda, so every read goes to the adapter's current list.
        val routes = { (list.adapter as RoutesAdapter).routes }
        assertEquals(listOf("1", "7"), waitFor { routes().map { it.name }.takeIf { it.isNotEmpty() } })
        assertEquals("Площадь Труда", activity.findViewById<TextView>(R.id.titleLabel).text.toString())
        assertTrue(routes().none { it.selected })

        // Row 1 is route 7, which becomes the only selected route.
        clickRow(list, 1)
        assertEquals(listOf(false, true), routes().map { it.selected })
        activity.findViewById<Button>(R.id.saveButton).performClick()
        // Saving closes the screen and shows the saved message.
        waitFor { activity.isFinishing.takeIf { it } }
        assertEquals(app.getString(R.string.subscription_saved_message), ShadowToast.getTextOfLatestToast())

        val again = Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
        val list2 = again.findViewById<RecyclerView>(R.id.routesRecycler).adapter as RoutesAdapter
        // A fresh screen for the same station reads route 7 back as selected.
        assertEquals(listOf(false, true), waitFor { list2.routes.map { it.selected }.takeIf { it.isNotEmpty() } })

        // The config is synced through the same account repository the panel's SettingsInteractor
        // is given.
        backend.accountRepository.syncAppConfig().blockingAwait()
        val panel = StationPanel(
            MapsInteractor(backend.transport), SubscriptionInteractor(backend.subscriptions),
            SettingsInteractor(app, backend.accountRepository, backend.prefs), IconProvider(app), LiveEvent(), backend.resources
        )
        panel.setStation(MapStation(102, "Площадь Труда", "", Point(57.6262, 39.8699)))
        panel.onEnter()
        val state = waitFor { panel.stationStateSubject.value?.takeIf { it.routes.isNotEmpty() } }
        // The panel reports the station as subscribed, with only route 7 selected, before onExit
        // ends its work.
        assertEquals(StationData.SubscriptionState.SUBSCRIBED, state.subscriptionState)
        assertEquals(listOf("7"), state.routes.filter { it.selected }.map { it.name })
        panel.onExit()
    }
}

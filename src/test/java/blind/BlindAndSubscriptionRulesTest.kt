/*
 * Tests SubscriptionViewModel directly on the plain Application, with a TestBackend and a
 * signed-in account. A saved subscription preselects its routes once a station is set. A view
 * model never holds more than five selected routes: a second tap drops a route, and new ones join
 * at the end.
 */
package blind

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.arrivals.RouteMapper
import app.auth.MapsInteractor
import app.auth.SubscriptionInteractor
import data.TestBackend
import maps.MapsTestSupport.retryWhilePortBusy
import start.AppStartTest.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.lorririx.volga.model.Route
import ru.lorririx.volga.model.Subscription
import subscription.SubscriptionViewModel

/**
 * The subscription screen's rules against the stand-in: preselection from the first saved
 * subscription and the five-route cap. (Type grouping and sort: MapsRulesTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlindAndSubscriptionRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        backend = retryWhilePortBusy { TestBackend(app) }
        backend.signIn("79990007788")
    }

    @After
    fun tearDown() = backend.server.shutdown()

    /**
     * Each call builds a new view model over the same backend, so the cap check starts with
     * nothing selected.
     */
    private fun viewModel() = SubscriptionViewModel(
        MapsInteractor(backend.transport), SubscriptionInteractor(backend.subscriptions), backend.resources
    )

    @Test
    fun savedRoutesComePreselectedAndAtMostFiveAreSelected() {
        // Saved before the view model exists, so the preselection must come from what it loads.
        backend.subscriptions.saveSubscription(102, Subscription(listOf(7), 102)).blockingAwait()
        val vm = viewModel()
        vm.setStationId(102)
        val routes = waitFor { vm.routesLiveData.value }
        assertEquals(listOf("1" to false, "7" to true), routes.map { it.name to it.selected })
        assertEquals(listOf(7L), vm.selectedRoutesLiveData.value!!.map { it.routeId })

        // The five-route cap: a sixth tap is refused until one is deselected.
        val mapper = RouteMapper(backend.resources)
        val six = (1L..6L).map { mapper.toRoute(Route(id = it, name = "$it")) }
        val capped = viewModel()
        // All six are tapped; the sixth is refused, leaving 1 to 5.
        six.forEach { capped.toggleRoute(it) }
        assertEquals((1L..5L).toList(), capped.selectedRoutesLiveData.value!!.map { it.routeId })
        capped.toggleRoute(six[0])
        capped.toggleRoute(six[5])
        // Route 1 goes on its second tap, and then route 6 fits and joins at the end.
        assertEquals(listOf(2L, 3L, 4L, 5L, 6L), capped.selectedRoutesLiveData.value!!.map { it.routeId })
    }
}

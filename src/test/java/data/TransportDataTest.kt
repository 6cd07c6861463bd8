/*
 * Tests routes, stations, arrivals and subscriptions read through the repositories against
 * TestBackend's server. The server clock is pinned to 08:03 today, so the computed arrivals are
 * fixed times. The subscription test signs in first, because subscription calls need an account.
 */
package data

import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.lorririx.volga.model.MapAreaCords
import ru.lorririx.volga.model.Subscription
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TransportDataTest {
    private lateinit var backend: TestBackend

    @Before
    fun setUp() {
        // The clock lambda is evaluated on every read and always returns 08:03:00 of the current
        // day in the default time zone.
        backend = TestBackend(RuntimeEnvironment.getApplication())
        // 08:03 today
        backend.server.clock = {
            Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 3); set(Calendar.SECOND, 0) }.timeInMillis
        }
    }

    @After
    fun tearDown() = backend.server.shutdown()

    @Test
    fun routesAndStationsComeFromTheTransitData() {
        val routes = backend.transport.getRoutes().blockingFirst()
        // Maps each route id to its vehicle type id.
        assertEquals(mapOf(1L to 1, 5L to 2, 7L to 3, 33L to 4), routes.associate { it.id to it.vehicleTypeId })

        val route = backend.transport.getRoute(7).blockingFirst()
        // A route's stations come back in route order, not sorted by id.
        assertEquals(listOf(105L, 102L, 103L), route.stations.map { it.id })
        assertEquals("Красная площадь", route.endStationName)

        assertEquals(listOf(106L), backend.transport.searchStations("порт").blockingFirst().map { it.id })
        // Station 102 lies at latitude 57.6262 and longitude 39.8699 (see MapsJobTest), which is
        // inside this box.
        val area = MapAreaCords(leftLng = 39.86, topLat = 57.63, rightLng = 39.89, bottomLat = 57.62)
        assertEquals(setOf(102L, 103L), backend.transport.getStationsInArea(area).blockingFirst().map { it.id }.toSet())
        // The argument is a station id: routes 1 and 7 both stop at station 102.
        assertEquals(setOf(1L, 7L), backend.transport.getRoutesById(102).blockingFirst().map { it.id }.toSet())
    }

    @Test
    fun stationArrivalsFollowTheTimetable() {
        val arrivals = backend.transport.getStationArrivals(102).blockingFirst()

        val format = SimpleDateFormat("HH:mm")
        // route and time are nullable, so the !! assumes the server filled both in.
        val times = arrivals.associate { it.route!!.id to it.arrivals.map { a -> format.format(a.time!!) } }
        // Bus 1 leaves every 15 min from 05:30 and reaches this stop 4 min later; tram 7 every 10 min from 05:45, +7 min.
        assertEquals(mapOf(1L to listOf("08:04", "08:19", "08:34"), 7L to listOf("08:12", "08:22", "08:32")), times)
        val bus = arrivals.first { it.route!!.id == 1L }.arrivals.first()
        assertEquals("bus-101", bus.vehicleId)
        assertEquals(102L, bus.stationId)
    }

    @Test
    fun subscriptionIsSavedAndReadBack() {
        backend.signIn("79005556677")

        // Saves the subscription for station 102; its routeIds decide which routes count as
        // subscribed there.
        backend.subscriptions.saveSubscription(102, Subscription(routeIds = listOf(7L), transportType = 102)).blockingAwait()

        assertEquals(listOf(7L), backend.subscriptions.getSubscription(102).blockingFirst().single().routeIds)
        val arrivals = backend.transport.getStationArrivals(102).blockingFirst()
        // Arrivals mark only route 7 as subscribed at this station.
        assertEquals(mapOf(1L to false, 7L to true), arrivals.associate { it.route!!.id to it.hasSubscription })
        // Subscriptions are kept per station, so station 103 has none.
        assertTrue(backend.subscriptions.getSubscription(103).blockingFirst().isEmpty())
    }
}

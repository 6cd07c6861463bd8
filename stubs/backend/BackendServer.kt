/*
 * STAND-IN: the app's real backend can't be had here, so this small server plays it on this machine
 * (127.0.0.1:18080, the port the URL settings in res/values/data_strings.xml point at). It answers
 * every endpoint of the app's Retrofit APIs (auth/, client/, cards/, niokr/, school/, news/, plus
 * docs/ pages) from its own state and from the made-up transit data in stubs/backend/transit.json.
 * For tests and the start command only; it is not the product's server.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * `BackendServer().start()` … `shutdown()`. What a test needs from the outside world:
 * [codeFor] (the code "sent by SMS", or the last four digits of the number that calls), [pushTokenOf],
 * and [clock] to fix the current time.
 */
class BackendServer(
    private val port: Int = PORT,
    dataFile: File = findDataFile()
) : Closeable {

    /** The server's current time in milliseconds; timetables are read in the default time zone. */
    var clock: () -> Long = { System.currentTimeMillis() }

    private val server = MockWebServer()
    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
    private val random = SecureRandom()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val stations: Map<Long, StationData> = data.getAsJsonArray("stations").map { it.asJsonObject }
        .associate { it["id"].asLong to StationData(it["id"].asLong, it["name"].asString, it["address"].asString, it["lat"].asDouble, it["lng"].asDouble) }
    private val routes: List<RouteData> = data.getAsJsonArray("routes").map { it.asJsonObject }.map { r ->
        RouteData(
            r["id"].asLong, r["name"].asString, r["sub_name"].asString, r["vehicle_type_id"].asInt,
            r["title"].asString, r["color"].asString, r["price"].asInt,
            r.getAsJsonArray("stations").map { stations.getValue(it.asLong) },
            r.getAsJsonArray("travel").map { it.asInt },
            r["first"].asInt, r["last"].asInt, r["interval"].asInt,
            r.getAsJsonArray("vehicles").map { it.asJsonObject }
                .map { VehicleData(it["id"].asString, r["id"].asLong, it["license_number"].asString, it["disabled_support"].asBoolean,
                    it.getAsJsonObject("beacon")?.let { b -> "${b["uuid"].asString}:${b["major"].asInt}:${b["minor"].asInt}" }) }
        )
    }
    private val vehicles: Map<String, VehicleData> = routes.flatMap { it.vehicles }.associateBy { it.id }

    private val codes = HashMap<String, String>()
    private val users = HashMap<String, User>()
    private val tokens = HashMap<String, User>()
    private val sessions = HashMap<String, User>()
    private var nextId = 1L

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@BackendServer) { handle(request) }
        }
        server.start(InetAddress.getByName(HOST), port)
    }

    fun shutdown() = server.shutdown()

    override fun close() = shutdown()

    /** The sign-in code last sent to [phone] (by call: the calling number's last four digits), or null when none is pending. */
    @Synchronized
    fun codeFor(phone: String): String? = codes[digits(phone)]

    @Synchronized
    fun pushTokenOf(phone: String): String? = users[digits(phone)]?.pushToken

    private class HttpError(val code: Int, message: String) : RuntimeException(message)

    private class StationData(val id: Long, val name: String, val address: String, val lat: Double, val lng: Double)

    /** [beacon]: the vehicle's beacon as "uuid:major:minor". */
    private class VehicleData(val id: String, val routeId: Long, val license: String, val disabledSupport: Boolean, val beacon: String?)

    private class RouteData(
        val id: Long, val name: String, val subName: String, val type: Int, val title: String, val color: String,
        val price: Int, val stations: List<StationData>, val travel: List<Int>,
        val first: Int, val last: Int, val interval: Int, val vehicles: List<VehicleData>
    ) {
        /** Departures from the first stop, in minutes from today's midnight (yesterday's and tomorrow's too). */
        val departures: List<Int> = (-1..1).flatMap { day -> (first..last step interval).map { it + day * 1440 } }

        fun vehicleOf(departure: Int) = vehicles[Math.floorMod((departure - first) / interval, vehicles.size)]
    }

    private class User(val id: Long, val phone: String) {
        var pushToken: String? = null
        val wallets = mutableListOf<MutableMap<String, Any?>>()
        val tickets = mutableListOf<Map<String, Any?>>()
        val operations = mutableListOf<Map<String, Any?>>()
        val subscriptions = HashMap<Long, Map<String, Any?>>()
        val cards = mutableListOf<Map<String, Any?>>()
        val history = mutableListOf<Map<String, Any?>>()
        val bindings = mutableListOf<Map<String, Any?>>()
    }

    private inner class Call(request: RecordedRequest, val path: List<String>) {
        val method: String = request.method ?: "GET"
        val url: HttpUrl = request.requestUrl!!
        val body: String = request.body.readUtf8()
        val user: User? = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        var args: List<String> = emptyList()

        fun on(method: String, pattern: String): Boolean {
            val parts = if (pattern.isEmpty()) emptyList() else pattern.split("/")
            if (method != this.method || parts.size != path.size) return false
            if (parts.indices.any { parts[it] != "*" && parts[it] != path[it] }) return false
            args = parts.indices.filter { parts[it] == "*" }.map { path[it] }
            return true
        }

        fun query(name: String): String = url.queryParameter(name) ?: throw HttpError(400, "missing $name")
        fun double(name: String) = query(name).toDouble()
        fun json(): JsonObject = JsonParser.parseString(body).asJsonObject
        fun account(): User = user ?: throw HttpError(401, "unauthorized")
    }

    private fun handle(request: RecordedRequest): MockResponse {
        var segments = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
        if (segments.firstOrNull() == "dev") segments = segments.drop(1)
        val call = Call(request, segments.drop(1))
        return try {
            when (segments.firstOrNull()) {
                "auth" -> auth(call)
                "client" -> client(call)
                "cards" -> cards(call)
                "niokr" -> if (call.on("GET", "vehicles")) json(vehiclesNear(call.double("lat"), call.double("lng"))) else notFound()
                "school" -> school(call)
                "news" -> if (call.on("GET", "rss")) news() else notFound()
                "docs" -> docs(call)
                else -> notFound()
            }
        } catch (e: HttpError) {
            error(e.code, e.message ?: "")
        } catch (e: RuntimeException) {
            error(400, e.toString())
        }
    }

    private fun json(body: Any?) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    private fun error(code: Int, message: String) = json(mapOf("error" to message)).setResponseCode(code)
    private fun notFound(): MockResponse = error(404, "not found")
    private fun ok() = json(emptyMap<String, Any>())

    // ---------------------------------------------------------------- auth

    private fun auth(c: Call): MockResponse = when {
        c.on("POST", "register") -> {
            val body = c.json()
            val phone = digits(body["phone"].asString)
            if (phone.length != 11) throw HttpError(400, "wrong phone")
            val push = body["try_notification"]?.asBoolean == true && users[phone]?.pushToken != null
            // By call, the code is the last four digits of the number the server calls from.
            if (!push && data.getAsJsonObject("config")["flash_call_enabled"].asString == "true") {
                codes[phone] = "%04d".format(random.nextInt(10000))
                json(mapOf("code_length" to 4, "auth_type" to "FlashCall"))
            } else {
                codes[phone] = (10000 + random.nextInt(90000)).toString()
                json(mapOf("code_length" to 5, "auth_type" to if (push) "Push" else "SMS"))
            }
        }
        c.on("POST", "confirm") -> {
            val body = c.json()
            val phone = digits(body["phone"].asString)
            if (codes[phone] == null || codes[phone] != body["code"].asString) throw HttpError(400, "wrong code")
            codes.remove(phone)
            val user = users.getOrPut(phone) { newUser(phone) }
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            json(mapOf("user_id" to user.id, "phone" to phone, "token" to token))
        }
        else -> notFound()
    }

    private fun newUser(phone: String) = User(nextId++, phone).apply {
        wallets.add(mutableMapOf("id" to id * 10 + 1, "type" to walletType(1, "Кошелёк"), "amount" to data["start_cash"].asInt))
    }

    // ---------------------------------------------------------------- client

    private fun client(c: Call): MockResponse = when {
        c.on("GET", "config") -> json(data["config"])
        c.on("GET", "alerts") -> json(data["alerts"])
        c.on("GET", "wallet-presets/*") -> json(data.getAsJsonArray("wallet_presets").filter { it.asJsonObject["group_id"].asString == c.args[0] })
        c.on("GET", "routes") -> json(routes.map { routeJson(it) })
        c.on("GET", "routes/*") -> json(routeJson(route(c.args[0])))
        c.on("GET", "routes/*/path") -> json(route(c.args[0]).stations.map { point(it.lat, it.lng) })
        c.on("GET", "routes/*/vehicles") -> json(route(c.args[0]).vehicles.mapNotNull { vehicleJson(it, onlyRunning = true) })
        c.on("GET", "routes/*/arrivals") -> route(c.args[0]).let { r ->
            json(r.stations.map { arrivalRoute(r, it, arrivals(r, it, 3), c.user) })
        }
        c.on("GET", "routes/*/schedules") -> route(c.args[0]).let { r ->
            SimpleDateFormat("yyyy-MM-dd").apply { isLenient = false }.parse(c.query("date"))
            json(r.stations.mapIndexed { i, s ->
                mapOf("route_id" to r.id, "station_id" to s.id, "time_table" to (r.first..r.last step r.interval).map { it + r.travel[i] })
            })
        }
        c.on("GET", "stations") -> json(stations.values.filter {
            it.lng in c.double("left_lng")..c.double("right_lng") && it.lat in c.double("bottom_lat")..c.double("top_lat")
        }.map { stationJson(it) })
        c.on("GET", "stations/search") -> c.query("query").trim().let { q ->
            json(stations.values.filter { q.isNotEmpty() && it.name.contains(q, ignoreCase = true) }.map { stationJson(it) })
        }
        c.on("GET", "stations/*/routes") -> station(c.args[0]).let { s -> json(routes.filter { s in it.stations }.map { routeJson(it) }) }
        c.on("GET", "stations/*/arrivals") -> station(c.args[0]).let { s ->
            val count = c.query("count").toInt()
            json(routes.filter { s in it.stations }.map { arrivalRoute(it, s, arrivals(it, s, count), c.user) })
        }
        c.on("GET", "vehicles") -> json(vehicles.values.mapNotNull { vehicleJson(it, onlyRunning = true) }.filter {
            it["lng"] as Double in c.double("left_lng")..c.double("right_lng") && it["lat"] as Double in c.double("bottom_lat")..c.double("top_lat")
        }.take(c.query("limit").toInt()))
        c.on("GET", "vehicles/*") -> json(vehicleJson(vehicle(c.args[0]), onlyRunning = false))
        c.on("GET", "vehicles/*/arrivals") -> json(vehicleArrivals(vehicle(c.args[0])))
        c.on("GET", "path") -> json(searchPaths(c))
        c.on("POST", "path/by-ids") -> json(c.json().getAsJsonArray("ids").mapNotNull { pathById(it.asString) })
        c.on("GET", "search-history") -> json(c.account().history)
        c.on("GET", "subscriptions/*") -> json(listOfNotNull(c.account().subscriptions[c.args[0].toLong()]))
        c.on("POST", "subscriptions/*") -> {
            val user = c.account()
            val body = c.json()
            val ids = body.getAsJsonArray("route_ids").map { route(it.asString).id }
            if (ids.isEmpty()) user.subscriptions.remove(c.args[0].toLong())
            else user.subscriptions[c.args[0].toLong()] = mapOf("route_ids" to ids, "transport_type" to body["transport_type"].asLong)
            ok()
        }
        c.on("POST", "push-token") -> { c.account().pushToken = c.json()["token"].asString.ifEmpty { null }; ok() }
        c.on("POST", "account/delete") -> {
            val user = c.account()
            if (c.json()["id"].asLong != user.id) throw HttpError(403, "not your account")
            users.remove(user.phone)
            tokens.values.removeAll { it === user }
            ok()
        }
        c.on("GET", "balance") -> c.account().let { json(mapOf("wallets" to it.wallets, "tickets" to it.tickets, "time" to Date(clock()))) }
        c.on("GET", "tickets") -> json(page(c.account().tickets, c))
        c.on("POST", "operations") -> json(page(c.account().operations, c))
        c.on("POST", "tickets/buy") -> json(buy(c.account(), c.json()))
        c.on("POST", "wallet-presets/*/buy") -> { buyPass(c.account(), c.args[0]); ok() }
        c.on("POST", "rides") -> json(listOf(ride(c.account(), vehicle(c.json()["vehicle_id"].asString), c.json())))
        c.on("POST", "wallets/mobile") -> json(mapOf("url" to docsUrl("mobile-card", c.account())))
        c.on("DELETE", "wallets/*") -> {
            if (!c.account().wallets.removeAll { it["id"].toString() == c.args[0] }) throw HttpError(404, "no wallet")
            ok()
        }
        else -> notFound()
    }

    private fun <T> page(items: List<T>, c: Call): List<T> =
        items.asReversed().drop(c.query("offset").toInt()).take(c.query("limit").toInt())

    private fun route(id: String) = routes.firstOrNull { it.id.toString() == id } ?: throw HttpError(404, "no route $id")
    private fun station(id: String) = stations[id.toLong()] ?: throw HttpError(404, "no station $id")
    /** A vehicle is named by its id or by its beacon's "uuid:major:minor". */
    private fun vehicle(id: String) = vehicles[id] ?: vehicles.values.firstOrNull { it.beacon == id } ?: throw HttpError(404, "no vehicle $id")
    private fun cash(user: User) = user.wallets.first { (it["type"] as Map<*, *>)["category_id"] == 1 }
    private fun walletType(category: Int, name: String) = mapOf("category_id" to category, "name" to name)
    private fun point(lat: Double, lng: Double) = mapOf("lat" to lat, "lng" to lng)

    private fun stationJson(s: StationData) = mapOf("id" to s.id, "name" to s.name, "address" to s.address, "lat" to s.lat, "lng" to s.lng)

    private fun routeJson(r: RouteData) = mapOf(
        "id" to r.id, "name" to r.name, "sub_name" to r.subName, "vehicle_type_id" to r.type, "title" to r.title,
        "color" to r.color, "end_station_name" to r.stations.last().name,
        "start_end_title" to "${r.stations.first().name} — ${r.stations.last().name}",
        "stations" to r.stations.map { stationJson(it) }
    )

    // ---------------------------------------------------------------- timetable

    private fun dayStart(): Long = Calendar.getInstance().apply {
        timeInMillis = clock()
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun nowMinutes(): Double = (clock() - dayStart()) / 60_000.0

    private fun arrivalJson(r: RouteData, departure: Int, stop: Int): Map<String, Any?> {
        val v = r.vehicleOf(departure)
        return mapOf(
            "vehicle_id" to v.id, "station_id" to r.stations[stop].id, "license_number" to v.license,
            "disabled_support" to v.disabledSupport, "comment" to "",
            "time" to Date(dayStart() + (departure + r.travel[stop]) * 60_000L)
        )
    }

    /** The next [count] arrivals of route [r] at station [s], from now on. */
    private fun arrivals(r: RouteData, s: StationData, count: Int): List<Map<String, Any?>> {
        val stop = r.stations.indexOf(s)
        val now = nowMinutes()
        return r.departures.filter { it + r.travel[stop] >= now }.take(count).map { arrivalJson(r, it, stop) }
    }

    private fun arrivalRoute(r: RouteData, s: StationData, arrivals: List<Map<String, Any?>>, user: User?) = mapOf(
        "route" to routeJson(r), "station" to stationJson(s), "vehicle_arrival_time" to arrivals,
        "has_subscription" to (user?.subscriptions?.get(s.id)?.get("route_ids") as List<*>? ?: emptyList<Any>()).contains(r.id)
    )

    /** The trip the vehicle is on now, else its next one (departure time). */
    private fun tripOf(v: VehicleData): Int? {
        val r = route(v.routeId.toString())
        val now = nowMinutes()
        return r.departures.firstOrNull { r.vehicleOf(it) == v && it + r.travel.last() >= now }
    }

    private fun vehicleJson(v: VehicleData, onlyRunning: Boolean): Map<String, Any?>? {
        val r = route(v.routeId.toString())
        val trip = tripOf(v)
        val elapsed = nowMinutes() - (trip ?: Int.MAX_VALUE)
        if (onlyRunning && (trip == null || elapsed < 0)) return null
        val leg = (0 until r.stations.size - 1).lastOrNull { elapsed >= r.travel[it] } ?: 0
        val a = r.stations[leg]
        val b = r.stations[leg + 1]
        val f = if (elapsed < 0) 0.0 else ((elapsed - r.travel[leg]) / (r.travel[leg + 1] - r.travel[leg])).coerceIn(0.0, 1.0)
        return mapOf(
            "id" to v.id, "route_id" to r.id, "vehicle_type_id" to r.type, "license_number" to v.license,
            "lat" to a.lat + (b.lat - a.lat) * f, "lng" to a.lng + (b.lng - a.lng) * f,
            "course" to ((Math.toDegrees(atan2(b.lng - a.lng, b.lat - a.lat)) + 360) % 360).toInt()
        )
    }

    private fun vehicleArrivals(v: VehicleData): List<Map<String, Any?>> {
        val r = route(v.routeId.toString())
        val trip = tripOf(v) ?: return emptyList()
        val now = nowMinutes()
        return r.stations.indices.filter { trip + r.travel[it] >= now }.map { arrivalJson(r, trip, it) }
    }

    private fun vehiclesNear(lat: Double, lng: Double) = vehicles.values.mapNotNull { vehicleJson(it, onlyRunning = true) }
        .filter { distance(lat, lng, it["lat"] as Double, it["lng"] as Double) <= NEAR_METERS }

    // ---------------------------------------------------------------- path search (direct routes only)

    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = (lat2 - lat1) * 111_320
        val dLng = (lng2 - lng1) * 111_320 * cos(Math.toRadians(lat1))
        return sqrt(dLat * dLat + dLng * dLng)
    }

    private fun nearest(lat: Double, lng: Double) =
        stations.values.minByOrNull { distance(lat, lng, it.lat, it.lng) }?.takeIf { distance(lat, lng, it.lat, it.lng) <= NEAR_METERS }

    private fun searchPaths(c: Call): List<Map<String, Any?>> {
        val start = point(c.double("start_lat"), c.double("start_lng"))
        val end = point(c.double("end_lat"), c.double("end_lng"))
        c.user?.history?.apply {
            removeAll { it["name"] == c.query("end_second_name") }
            add(mapOf("name" to c.query("end_second_name"), "address" to "", "lat" to end["lat"], "lng" to end["lng"]))
        }
        val from = nearest(start.getValue("lat"), start.getValue("lng")) ?: return emptyList()
        val to = nearest(end.getValue("lat"), end.getValue("lng")) ?: return emptyList()
        val walk = c.query("with_walk").toBoolean()
        return routes.filter { it.stations.indexOf(from) in 0 until it.stations.indexOf(to) }
            .sortedBy { it.stations.indexOf(to) - it.stations.indexOf(from) }
            .drop(c.query("offset").toInt()).take(c.query("limit").toInt())
            .map { path(it, from, to, if (walk) start else null, if (walk) end else null) }
    }

    private fun path(r: RouteData, from: StationData, to: StationData, start: Map<String, Double>?, end: Map<String, Double>?): Map<String, Any?> {
        val ride = r.stations.subList(r.stations.indexOf(from), r.stations.indexOf(to) + 1)
        val steps = listOfNotNull(
            start?.let { mapOf("points" to listOf(it, point(from.lat, from.lng))) },
            mapOf("route" to routeJson(r), "points" to ride.map { point(it.lat, it.lng) }, "stations" to ride.map { stationJson(it) }),
            end?.let { mapOf("points" to listOf(point(to.lat, to.lng), it)) }
        )
        return mapOf("id" to "${r.id}:${from.id}:${to.id}", "path" to steps)
    }

    private fun pathById(id: String): Map<String, Any?>? {
        val parts = id.split(":").takeIf { it.size == 3 } ?: return null
        val r = route(parts[0])
        return path(r, station(parts[1]), station(parts[2]), null, null)
    }

    // ---------------------------------------------------------------- money

    private fun buy(user: User, body: JsonObject): List<Map<String, Any?>> {
        val r = route(body["route_id"].asString)
        val price = price(r, stationIn(body, "start_station_id"), stationIn(body, "end_station_id")) ?: throw HttpError(400, "no stations")
        val count = body["count"]?.asInt ?: 1
        val wallet = body["wallet_id"]?.takeIf { !it.isJsonNull }?.let { id -> user.wallets.firstOrNull { it["id"].toString() == id.asString } }
            ?: cash(user)
        pay(user, wallet, price * count, "${r.title} ${r.name}")
        val bought = (1..count).map {
            mapOf("id" to user.tickets.size + it.toLong(), "route_id" to r.id, "price" to price, "time" to Date(clock()))
        }
        user.tickets.addAll(bought)
        return bought
    }

    /** Takes [amount] from [wallet] (402 when it holds less) and records the operation [title]. */
    private fun pay(user: User, wallet: MutableMap<String, Any?>, amount: Int, title: String) {
        if ((wallet["amount"] as Int) < amount) throw HttpError(402, "not enough money")
        wallet["amount"] = wallet["amount"] as Int - amount
        user.operations.add(mapOf("id" to user.operations.size + 1L, "title" to title, "amount" to -amount, "time" to Date(clock())))
    }

    /** Pays the preset's amount from the cash wallet for a pass wallet of its group (groups 1-4 are pass categories 2-5). */
    private fun buyPass(user: User, id: String) {
        val preset = data.getAsJsonArray("wallet_presets").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }
            ?: throw HttpError(404, "no preset $id")
        pay(user, cash(user), preset["amount"].asInt, preset["name"].asString)
        user.wallets.add(mutableMapOf(
            "id" to user.id * 10 + 1 + user.wallets.size, "type" to walletType(preset["group_id"].asInt + 1, preset["name"].asString), "amount" to 0
        ))
    }

    /** A fixed route's ride has only the stations the passenger gave in [body], and payments once both are. */
    private fun ride(user: User, v: VehicleData, body: JsonObject): Map<String, Any?> {
        val r = route(v.routeId.toString())
        val next = vehicleArrivals(v).firstOrNull()?.get("station_id") as Long?
        val wallet = cash(user)
        val fixed = r.id in stopFares
        val from = if (fixed) stationIn(body, "start_station_id") else r.stations.firstOrNull { it.id == next } ?: r.stations.first()
        val to = if (fixed) stationIn(body, "end_station_id") else r.stations.last()
        val price = price(r, from, to)
        return mapOf(
            "route" to routeJson(r),
            "current_station" to from?.let { stationJson(it) },
            "end_station" to to?.let { stationJson(it) },
            "payments" to listOfNotNull(price?.let { listOf(mapOf("price" to mapOf("wallet_category_id" to 1, "amount" to it), "wallet" to wallet)) }),
            "error_code" to if ((wallet["amount"] as Int) < (price ?: 0)) WALLET_ERROR else null
        )
    }

    /** Routes with a "stop_fare" in the data are fixed routes: their fare is stop_fare a stop of the stretch ridden. */
    private val stopFares: Map<Long, Int> = data.getAsJsonArray("routes").map { it.asJsonObject }.filter { it.has("stop_fare") }
        .associate { it["id"].asLong to it["stop_fare"].asInt }

    private fun stationIn(body: JsonObject, name: String) = body[name]?.takeIf { !it.isJsonNull }?.let { station(it.asString) }

    /** The fare on [r]; a fixed route's is known only with both stations, the end after the start. */
    private fun price(r: RouteData, from: StationData?, to: StationData?): Int? {
        val fare = stopFares[r.id] ?: return r.price
        if (from == null || to == null) return null
        val stops = r.stations.indexOf(to) - r.stations.indexOf(from)
        if (from !in r.stations || stops <= 0) throw HttpError(400, "no stretch ${from.id}-${to.id} on route ${r.id}")
        return fare * stops
    }

    // ---------------------------------------------------------------- cards, school, news, pages

    private fun cards(c: Call): MockResponse = when {
        c.on("GET", "cards") -> json(c.account().cards)
        c.on("GET", "cards/*") -> json(c.account().cards.firstOrNull { it["id"] == c.args[0] } ?: throw HttpError(404, "no card"))
        c.on("POST", "cards/bank") -> json(mapOf("url" to docsUrl("bank-card", c.account())))
        else -> notFound()
    }

    private fun school(c: Call): MockResponse = when {
        c.on("GET", "bindings") -> json(c.account().bindings)
        c.on("POST", "bindings/code") -> {
            val user = c.account()
            val id = c.json()["child_id"].asLong
            val child = data.getAsJsonArray("school_children").map { it.asJsonObject }.firstOrNull { it["id"].asLong == id }
                ?: throw HttpError(404, "no child")
            if (user.bindings.none { it["id"] == id }) user.bindings.add(mapOf("id" to id, "name" to child["name"].asString))
            json(mapOf("code" to (100000 + random.nextInt(900000)).toString()))
        }
        else -> notFound()
    }

    private fun news(): MockResponse {
        val items = data.getAsJsonArray("news").map { it.asJsonObject }.joinToString("") {
            "<item><title>${xml(it["title"].asString)}</title><description>${xml(it["description"].asString)}</description>" +
                "<link>${xml(it["link"].asString)}</link><pubDate>${xml(it["date"].asString)}</pubDate></item>"
        }
        return MockResponse().setHeader("Content-Type", "application/rss+xml; charset=utf-8")
            .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>$items</channel></rss>")
    }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun docsUrl(page: String, user: User): String {
        val session = UUID.randomUUID().toString()
        sessions[session] = user
        return "http://$HOST:$port/docs/$page?session=$session"
    }

    /** Plain pages; opening a bank-card or mobile-card page (the payment form) binds the card. */
    private fun docs(c: Call): MockResponse {
        val page = c.path.joinToString("/")
        val user = c.url.queryParameter("session")?.let { sessions.remove(it) }
        when (page) {
            "bank-card" -> (user ?: throw HttpError(403, "no session")).cards.add(mapOf(
                "id" to UUID.randomUUID().toString(), "number" to "9643 " + (1000..9999).random() + " " + (1000..9999).random(),
                "cash_value" to 0, "blocked" to false
            ))
            "mobile-card" -> (user ?: throw HttpError(403, "no session")).wallets.add(mutableMapOf(
                "id" to user.id * 10 + 1 + user.wallets.size, "type" to walletType(7, "Карта"), "amount" to 0,
                "meta" to mapOf("merchant_id" to "test-merchant", "gateway" to "test-gateway")
            ))
        }
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><h1>${xml(page)}</h1><p>Test page of the stand-in server.</p></body></html>")
    }

    companion object {
        const val HOST = "127.0.0.1"
        const val PORT = 18080
        private const val NEAR_METERS = 1500.0
        private const val WALLET_ERROR = 13

        private fun digits(phone: String) = phone.filter { it.isDigit() }

        /** stubs/backend/transit.json, looked up from the working directory upwards (or -Dbackend.data). */
        fun findDataFile(): File {
            System.getProperty("backend.data")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val file = File(dir, "stubs/backend/transit.json")
                if (file.isFile) return file
                dir = dir.parentFile
            }
            throw IllegalStateException("stubs/backend/transit.json not found")
        }
    }
}

// Stand-in for the servers the app talks to: the Homebase REST backend (RetroService's base URL, here
// {url}api/), the lock maker's Telmetia/Schlage lock message service (SchlageService and installer's
// TelmetiaApi, here {url}telmetia/, the configuration's telmetia_lock_api_url) and, through PusherStandIn,
// Pusher Channels. It runs on loopback over the JDK's com.sun.net.httpserver; answers are computed from
// ServerState. Start it in-process with StandInServer().start() (url, apiUrl, pusherPort, stop()), or
// standalone with main(), which prints the URL and the -D settings that point the app at it.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

/** An HTTP failure with the {"code","message"} body that CallbackWrapper reads into APIError. */
class HttpError(val status: Int, message: String) : Exception(message)

fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)

/** A binary answer (images). */
class Bytes(val contentType: String, val bytes: ByteArray)

class Call(val exchange: HttpExchange, val groups: List<String>, val state: ServerState) {
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
    val raw: ByteArray = exchange.requestBody.readBytes()
    val body: JsonObject by lazy {
        String(raw, Charsets.UTF_8).trim().takeIf { it.startsWith("{") }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
    }
    var session: Session? = null
    var clientName = ""
    val account: JsonObject get() = state.account(session!!.userId) ?: fail(401, "Unauthenticated.")
    val userId: Int get() = session!!.userId

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun param(i: Int) = groups[i]
    fun str(key: String): String = body.str(key) ?: fail(422, "The $key field is required.")
    fun int(key: String): Int = body.intOrNull(key) ?: fail(422, "The $key field is required.")
    /** A password field: the app sends them base64-encoded. */
    fun password(key: String): String = runCatching { String(Base64.getMimeDecoder().decode(str(key).trim())) }.getOrDefault("")
    fun intList(key: String) = query[key]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toInt() }

    /** Checks that a path or query id names the signed-in account. */
    fun me(key: String) {
        val other = state.accountByKey(key) ?: state.accounts.firstOrNull { it.obj("user").str("id") == key }
        if (other == null || other.int("user_id") != userId) fail(403, "This action is unauthorized.")
    }

    fun checkAdminId() = query["admin_id"]?.let { me(it) }

    fun building(id: Int): JsonObject {
        val b = state.building(id) ?: fail(404, "Building not found.")
        if (id !in state.buildingIdsOf(account)) fail(403, "This action is unauthorized.")
        return b
    }

    fun device(id: String, typeId: Int? = null): JsonObject {
        val d = state.device(id) ?: fail(404, "Device not found.")
        building(d.int("building_id"))
        if (typeId != null && d.int("device_type_id") != typeId) fail(422, "Device $id does not take this command.")
        return d
    }

    fun <T> paged(items: List<T>): List<T> {
        val per = query["per_page"]?.toInt() ?: return items
        val page = query["page"]?.toInt() ?: 1
        return items.drop((page - 1) * per).take(per)
    }
}

enum class Auth { NONE, CLIENT, REFRESH, BEARER, LOCK }

class Route(val method: String, val pattern: Regex, val auth: Auth, val handler: Call.() -> Any?)

class StandInServer(state: ServerState = ServerState.load()) {
    var state = state
        private set
    private var http: HttpServer? = null
    var pusher: PusherStandIn? = null
        private set
    lateinit var url: String
        private set
    val apiUrl get() = url + "api/"
    val lockApiUrl get() = url + "telmetia/"
    var pusherPort = 0
        private set
    private val routes = mutableListOf<Route>()

    init {
        restRoutes()
        lockRoutes()
        standInRoutes()
    }

    /** Starts HTTP on [port] (0: any free port) and the Pusher stand-in on [pusherPort], both on 127.0.0.1. */
    fun start(port: Int = 0, pusherPort: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        url = "http://127.0.0.1:${server.address.port}/"
        state.configuration.addProperty("telmetia_lock_api_url", lockApiUrl)
        this.pusherPort = if (pusherPort != 0) pusherPort else ServerSocket(0).use { it.localPort }
        pusher = PusherStandIn(this.pusherPort, state.configuration.obj("channels_data").str("app_key")!!).apply { start() }
        return this
    }

    /** Back to the seed, as at start (tests share one server per JVM). */
    fun reset() {
        state = ServerState.load().apply { configuration.addProperty("telmetia_lock_api_url", lockApiUrl) }
    }

    fun stop() {
        http?.stop(0)
        pusher?.stop()
        http = null
        pusher = null
    }

    /** The settings that point the app here: RetroService reads homebase.api.url, PusherChannelService the pusher ones. */
    fun systemProperties() = mapOf(
        "homebase.api.url" to apiUrl,
        "homebase.pusher.host" to "127.0.0.1",
        "homebase.pusher.port" to pusherPort.toString()
    )

    /** Adds a notification to [feedId] and sends it to the feed's Pusher channel as "new-notification". */
    fun postNotification(feedId: String, message: String, type: String, buildingId: Int? = null, unitId: Int? = null): JsonObject {
        val sent = synchronized(state) {
            state.feed(feedId) ?: fail(404, "Notification feed not found.")
            val n = JsonObject().apply {
                addProperty("id", "n-" + UUID.randomUUID())
                addProperty("feed_id", feedId)
                addProperty("building_id", buildingId)
                addProperty("type", type)
                addProperty("message", message)
                add("image_link", JsonNull.INSTANCE)
                addProperty("unit_id", unitId)
                addProperty("created_at", ServerState.now())
            }
            state.notifications.add(n)
            state.notificationJson(n)
        }
        val delivered = pusher?.publish("notifications-$feedId", "new-notification", sent.toString()) ?: 0
        return sent.deepCopy().apply { addProperty("delivered", delivered) }
    }

    // --- dispatch

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimStart('/')
        var status = 200
        val out: Any? = try {
            val candidates = routes.mapNotNull { r -> r.pattern.matchEntire(path)?.let { r to it } }
            if (candidates.isEmpty()) fail(404, "No route for $path")
            val (route, match) = candidates.firstOrNull { it.first.method == exchange.requestMethod }
                ?: fail(405, "${exchange.requestMethod} is not allowed for $path")
            val call = Call(exchange, match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, state)
            synchronized(state) {
                if (route.auth == Auth.LOCK) recordLockCall(call, path)
                authenticate(call, route.auth)
                route.handler(call)
            }
        } catch (e: HttpError) {
            status = e.status
            JsonObject().apply { addProperty("code", e.status); addProperty("message", e.message) }
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            JsonObject().apply { addProperty("code", 500); addProperty("message", e.toString()) }
        }
        val (type, bytes) = when (out) {
            is Bytes -> out.contentType to out.bytes
            null -> "application/json" to "{}".toByteArray()
            else -> "application/json" to state.gson.toJson(out).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun authenticate(call: Call, auth: Auth) {
        val header = call.header("Authorization") ?: ""
        when (auth) {
            Auth.NONE -> {}
            Auth.CLIENT -> {
                val pair = runCatching { String(Base64.getMimeDecoder().decode(header.removePrefix("Basic ").trim())) }.getOrDefault("")
                val client = state.clients.firstOrNull { pair == it.str("client_id") + ":" + it.str("client_secret") }
                    ?: fail(401, "Invalid client credentials.")
                call.clientName = client.str("name") ?: ""
            }
            Auth.REFRESH -> call.session = state.sessionByRefresh(header.removePrefix("Bearer ").trim()) ?: fail(401, "Unauthenticated.")
            Auth.BEARER -> {
                val s = state.sessionByAccess(header.removePrefix("Bearer ").trim()) ?: fail(401, "Unauthenticated.")
                s.lastActive = System.currentTimeMillis()
                call.session = s
            }
            Auth.LOCK -> {
                val json = runCatching { JsonParser.parseString(String(Base64.getMimeDecoder().decode(header.trim()))).asJsonObject }.getOrNull()
                    ?: fail(401, "Missing lock service credentials.")
                val account = state.accounts.firstOrNull {
                    val tu = it.obj("user").get("telmetia_user")?.takeIf { t -> t.isJsonObject }?.asJsonObject
                    tu != null && tu.str("id") == json.str("userId") && tu.obj("access_token").str("access_token") == json.str("token")
                } ?: fail(401, "Invalid lock service credentials.")
                call.session = Session("lock", account.int("user_id"), "", 0, "", 0, "", "", 0, 0)
            }
        }
    }

    private fun route(method: String, pattern: String, auth: Auth = Auth.BEARER, lockService: Boolean = auth == Auth.LOCK, handler: Call.() -> Any?) {
        val prefix = if (lockService) "(?:telmetia/)?" else if (pattern.startsWith("stand-in/") || pattern.startsWith("images/")) "" else "api/"
        routes.add(Route(method, Regex(prefix + pattern.replace("{}", "([^/]+)")), auth, handler))
    }

    private fun ok() = JsonObject()

    private fun obj(vararg pairs: Pair<String, Any?>) = state.gson.toJsonTree(mapOf(*pairs)).asJsonObject

    // --- the REST backend

    private fun restRoutes() {
        // start-up and sign-in
        route("GET", "version", Auth.NONE) { obj("version" to state.version) }
        route("GET", "configuration", Auth.NONE) {
            listOf("platform", "version", "os_version", "app_identifier").forEach { if (query[it] == null) fail(422, "The $it field is required.") }
            state.configuration
        }
        route("POST", "authenticate", Auth.CLIENT) {
            val email = str("email")
            val password = runCatching { String(Base64.getMimeDecoder().decode(str("password").trim())) }.getOrDefault("")
            val account = state.accounts.firstOrNull {
                it.str("email").equals(email.trim(), true) && it.str("user_type").equals(str("user_type"), true)
            }
            if (account == null || account.str("password") != password) fail(422, "The email or password you entered is incorrect.")
            val session = state.openSession(account.int("user_id"), body.str("device_name") ?: "", clientName)
            obj("user" to state.userJson(account), "session_data" to state.sessionData(session))
        }
        route("POST", "authenticate/exchange", Auth.CLIENT) {
            val id = body.intOrNull("admin_id") ?: body.intOrNull("tenant_id") ?: fail(422, "The admin_id field is required.")
            val old = state.sessionByAccess(str("access_token"))?.takeIf { it.userId == id } ?: fail(401, "Unauthenticated.")
            val session = state.openSession(id, old.deviceName, clientName)
            state.sessions.remove(old)
            obj("user" to state.userJson(state.account(id)!!), "session_data" to state.sessionData(session))
        }
        route("POST", "authenticate/refresh", Auth.REFRESH) { state.refresh(session!!) }
        route("POST", "authenticate/{}") {
            me(param(0))
            if (!account.str("user_type").equals(str("user_type"), true)) fail(403, "This action is unauthorized.")
            obj("user" to state.userJson(account), "session_data" to state.sessionData(session!!))
        }

        // sessions
        route("GET", "sessions") { obj("sessions" to state.sessions.filter { it.userId == userId }.map { state.sessionJson(it) }) }
        route("DELETE", "session/all") { state.sessions.removeAll { it.userId == userId }; ok() }
        route("DELETE", "session/{}") {
            if (!state.sessions.removeAll { it.id == param(0) && it.userId == userId }) fail(404, "Session not found.")
            ok()
        }
        route("GET", "tenant/{}/signout") { me(param(0)); state.sessions.remove(session!!); ok() }

        // account
        route("GET", "user/{}/email/verification/valid") { me(param(0)); state.pendingEmails[userId] ?: fail(404, "No email change is pending.") }
        route("PUT", "user/{}/email") {
            me(param(0))
            val email = str("new_email").trim()
            if (account.str("password") != password("password")) fail(422, "The password is incorrect.")
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(422, "The new email must be a valid email address.")
            if (state.accounts.any { it !== account && it.str("email").equals(email, true) }) fail(422, "The new email has already been taken.")
            state.pendingEmails[userId] = obj("email_verification_id" to UUID.randomUUID().toString(), "key" to state.token(),
                "new_email" to email, "old_email" to account.str("email"),
                "valid_until" to ServerState.date(System.currentTimeMillis() + 24 * 3600 * 1000L))
            account.addProperty("email", email)
            account.obj("user").addProperty("email", email)
            account.addProperty("verified", 0)
            ok()
        }
        route("POST", "password/reset/user/{}") {
            me(param(0))
            if (account.str("password") != password("password")) fail(422, "The current password is incorrect.")
            val new = password("password_new")
            if (new != password("password_confirm")) fail(422, "The password confirmation does not match.")
            if (new.length < 8) fail(422, "The new password must be at least 8 characters.")
            account.addProperty("password", new)
            if (body.get("invalidate_sessions")?.let { if (it.asJsonPrimitive.isBoolean) it.asBoolean else it.asInt == 1 } == true) {
                state.sessions.removeAll { it.userId == userId }
            }
            ok()
        }
        route("POST", "admin/{}/updateImage") {
            me(param(0))
            val image = multipartPart("image") ?: fail(422, "The image field is required.")
            state.images[userId] = image
            account.obj("user").addProperty("image_link", "${url}images/admin/$userId?v=${System.currentTimeMillis()}")
            ok()
        }
        route("GET", "images/admin/{}", Auth.NONE) { Bytes("image/jpeg", state.images[param(0).toInt()] ?: fail(404, "No image.")) }

        // access devices
        route("GET", "building/{}/devices") { buildingLocks(param(0).toInt(), shared = true) }
        route("GET", "devices/building/{}/locks/non-shared") { buildingLocks(param(0).toInt(), shared = false) }
        route("GET", "building/{}/devices/unqualified") {
            checkAdminId()
            val b = building(param(0).toInt())
            obj("devices" to paged(state.devices.filter { it.int("building_id") == b.int("id") && it.getAsJsonArray("hub_ids").size() == 0 }
                .map { state.deviceJson(it) }))
        }
        route("GET", "devices/{}") { checkAdminId(); obj("devices" to listOf(state.deviceJson(device(param(0))))) }
        route("GET", "lock/{}/fobs") {
            checkAdminId(); device(param(0), 3)
            obj("fobs" to state.fobs.filter { it.str("device_id") == param(0) }.map { it.deepCopy().apply { remove("device_id") } })
        }
        route("GET", "logs/device/{}/admin") { deviceLogs() }
        route("GET", "logs/device/{}") { deviceLogs() }
        route("POST", "lock/{}/unlock") { boltCommand(false) }
        route("POST", "lock/{}/lock") { boltCommand(true) }
        route("PUT", "device/{}/name") {
            val d = device(param(0))
            val name = str("name").trim().ifEmpty { fail(422, "The name field is required.") }
            d.addProperty("name", name)
            d.get("properties")?.takeIf { it.isJsonObject }?.asJsonObject?.takeIf { it.has("name") }?.addProperty("name", name)
            state.log(d, account, "rename")
            ok()
        }

        // device commands
        route("POST", "light/{}/on") { light(1) }
        route("POST", "light/{}/off") { light(0) }
        route("POST", "light/{}/color") {
            val d = device(param(0), 1)
            val p = d.obj("properties")
            listOf("hue", "brightness", "intensity").forEach { k -> p.addProperty(k, int(k)) }
            p.addProperty("saturation", body.get("saturation")?.asFloat ?: fail(422, "The saturation field is required."))
            state.log(d, account, "color")
            obj("id" to d.str("id"), "message" to obj("color" to "hsb(${p.int("hue")},${p.get("saturation").asFloat},${p.int("brightness")})"))
        }
        route("POST", "thermostat/{}/mode") { climate("mode", str("mode").also { if (it !in listOf("off", "heat", "cool", "auto")) fail(422, "Unknown mode $it.") }) }
        route("POST", "thermostat/{}/goal/heat") { climate("heatTemperature", temperature()) }
        route("POST", "thermostat/{}/goal/cool") { climate("coolTemperature", temperature()) }
        route("POST", "ac/{}/fanspeed") { climate("fan", str("fan")) }
        route("POST", "washer/{}/start") { washer(true) }
        route("POST", "washer/{}/stop") { washer(false) }
        route("POST", "washer/{}/off") {
            val d = device(param(0), 8)
            val p = d.obj("properties")
            p.addProperty("is_on", 0)
            listOf("main", "mini").mapNotNull { p.get(it)?.takeIf { m -> m.isJsonObject }?.asJsonObject }.forEach {
                it.addProperty("state", "DISCONNECTED"); it.addProperty("descriptive_state", "Off"); it.addProperty("time_remaining", 0)
            }
            state.log(d, account, "off")
            obj("id" to d.str("id"), "message" to obj("descriptive_state" to "Off", "is_on" to 0, "state" to "DISCONNECTED"))
        }
        route("POST", "dryer/{}/start") { dryer("IN_PROGRESS", 60) }
        route("POST", "dryer/{}/stop") { dryer("PAUSED", 0) }
        route("POST", "dryer/{}/off") {
            dryer("DISCONNECTED", 0)
            device(param(0)).obj("properties").addProperty("is_on", 0)
            obj("id" to param(0), "message" to obj("descriptive_state" to "Off", "is_on" to 0, "state" to "DISCONNECTED"))
        }
        route("POST", "refrigerator/{}/temperature") {
            val m = device(param(0), 7).obj("properties").get(str("module").lowercase())?.takeIf { it.isJsonObject }?.asJsonObject
                ?: fail(422, "Unknown module ${str("module")}.")
            val t = int("temperature")
            if (t !in m.int("min_temperature")..m.int("max_temperature")) fail(422, "The temperature must be between ${m.int("min_temperature")} and ${m.int("max_temperature")}.")
            m.addProperty("target_temperature", t)
            state.log(device(param(0)), account, "${str("module")}=$t")
            obj("id" to param(0), "message" to obj("targetTemperature" to t))
        }
        route("POST", "refrigerator/{}/powersave") {
            val on = body.get("power_saver")?.asBoolean ?: fail(422, "The power_saver field is required.")
            device(param(0), 7).obj("properties").addProperty("powerSave", if (on) 1 else 0)
            state.log(device(param(0)), account, "powerSave=$on")
            obj("id" to param(0), "message" to obj("powerSave" to on))
        }

        // installer
        route("GET", "installer/building/{}/installable/all") {
            checkAdminId()
            val id = building(param(0).toInt()).int("id")
            // The installer's Unit: with its hub and its residents (tenants).
            obj("units" to state.units.filter { it.int("building") == id }.map { u -> state.unitJson(u).apply {
                    add("hub", state.hubs.firstOrNull { it.intOrNull("unit_id") == u.int("id") }?.deepCopy())
                    add("tenants", jsonArray(state.residents.filter { it.int("unit_id") == u.int("id") }.map { state.simpleTenant(it) }))
                } },
                "spaces" to state.spaces.filter { it.int("building_id") == id }.map { s ->
                    s.deepCopy().apply { add("hub", state.hub(s.int("hub_id"))?.deepCopy()) }
                })
        }
        route("GET", "unit/{}") {
            checkAdminId()
            val u = state.unit(param(0).toInt()) ?: fail(404, "Unit not found.")
            building(u.int("building"))
            obj("unit" to state.unitJson(u))
        }
        route("GET", "installer/hub/{}/devices/qualified") {
            checkAdminId()
            val h = state.hub(param(0).toInt()) ?: fail(404, "Hub not found.")
            building(state.hubBuilding(h)!!)
            obj("hub" to state.hubJson(h).apply {
                add("devices", jsonArray(state.devices.filter { d -> d.getAsJsonArray("hub_ids").any { it.asInt == h.int("id") } }.map { state.deviceJson(it) }))
            })
        }
        route("GET", "installation/telmetia/account") { checkAdminId(); state.telmetiaAccount }
        route("POST", "device/telmetia") {
            checkAdminId()
            val serial = str("serial_number").trim()
            val h = state.hub(int("hub_id")) ?: fail(404, "Hub not found.")
            val buildingId = building(state.hubBuilding(h)!!).int("id")
            if (state.devices.any { it.get("serial_number")?.takeIf { s -> s.isJsonObject }?.asJsonObject?.str("value").equals(serial, true) }) {
                fail(422, "A lock with serial number $serial is already installed.")
            }
            val lockType = state.lockTypes.map { it.asJsonObject }.firstOrNull { it.str("id") == str("lock_type_id") } ?: fail(422, "Unknown lock type.")
            val id = "dev-" + UUID.randomUUID()
            val name = str("name")
            val d = obj("id" to id, "name" to name, "label" to "telmetia-lock", "identifier" to "schlage-$serial", "device_type_id" to 3,
                "device_service_provider_id" to 3, "building_id" to buildingId, "shared" to if (h.str("type")!!.endsWith("Space")) 1 else 0,
                "requires_update" to 1, "hub_ids" to listOf(h.int("id")), "serial_number" to obj("value" to serial),
                "created_at" to ServerState.now(), "updated_at" to ServerState.now(),
                "properties" to obj("id" to id, "name" to name, "lock_type" to lockType.str("name"), "battery_level" to 100, "bolt_status" to "Unknown",
                    "schedule" to "", "online_status" to "online", "requires_update" to 1, "last_database_sync" to null))
            state.devices.add(d)
            state.log(d, account, "install")
            obj("device" to state.deviceJson(d))
        }
        route("PUT", "device/{}/attach/{}") { hubLink(attach = true) }
        route("PUT", "device/{}/detach/{}") { hubLink(attach = false) }

        // notifications
        route("GET", "notification-feed/{}/notifications/timestamp") {
            val feed = myFeed()
            val per = query["paginate_value"]?.toInt() ?: 25
            val before = query["last_timestamp"]?.toLong()
            val types = query["notification_types"]?.split(",")?.filter { it.isNotBlank() }?.map { it.lowercase() }
            val buildingIds = intList("building_ids")
            val page = state.notifications
                .filter { it.str("feed_id") == feed.str("id") }
                .filter { before == null || seconds(it) < before }
                .filter { types.isNullOrEmpty() || it.str("type")!!.lowercase() in types }
                .filter { buildingIds.isNullOrEmpty() || it.intOrNull("building_id") in buildingIds }
                .sortedByDescending { seconds(it) }
                .take(per)
            obj("notification_feed" to feed, "notifications" to page.map { state.notificationJson(it) },
                "last_timestamp" to (page.lastOrNull()?.let { seconds(it) } ?: before ?: 0L))
        }
        route("GET", "notification-feed/{}/filters") {
            val feed = myFeed()
            obj("buildings" to state.buildingIdsOf(account).mapNotNull { state.building(it) }
                .map { obj("building_id" to it.int("id"), "building_name" to it.str("building_name")) },
                "filters" to state.notifications.filter { it.str("feed_id") == feed.str("id") }.mapNotNull { it.str("type") }.distinct().sorted())
        }
        route("PATCH", "notification-feed/{}/last-seen-at") { myFeed().addProperty("last_seen_at", ServerState.now()); ok() }
        route("PUT", "notifications/settings/{}") {
            val settings = account.obj("notification_settings")
            if (settings.str("id") != param(0)) fail(404, "Notification settings not found.")
            listOf("access_value", "announcements_value", "chat_value", "devices_value", "event_value", "payments_value", "stay_value", "maintenance_value")
                .forEach { k -> settings.addProperty(k, int(k).also { if (it !in 0..3) fail(422, "The $k must be between 0 and 3.") }) }
            obj("notification_settings" to settings)
        }

        // people (v2 reads)
        route("GET", "people/residents") {
            v2()
            obj("tenants" to paged(people(state.residents) { listOf(it.int("building_id")) }).map { state.simpleTenant(it) })
        }
        route("GET", "people/resident/{}") {
            v2()
            val r = state.resident(param(0).toInt()) ?: fail(404, "Resident not found.")
            building(r.int("building_id"))
            state.residentJson(r)
        }
        route("GET", "people/staff") {
            v2()
            obj("admins" to paged(people(state.staff.filter { it.str("archived_at") == null }) { s -> s.getAsJsonArray("buildings").map { it.asInt } })
                .map { state.simpleStaff(it) })
        }
        route("GET", "people/staff/{}") {
            v2()
            state.staffMember(param(0).toInt())?.let { state.simpleStaff(it) } ?: fail(404, "Staff member not found.")
        }
        route("GET", "people/archived/staff") {
            v2()
            obj("staff" to paged(people(state.staff.filter { it.str("archived_at") != null }) { s -> s.getAsJsonArray("buildings").map { it.asInt } })
                .map { s ->
                    val by = state.staffMember(s.int("archived_by"))
                    obj("user" to obj("user" to state.simpleStaff(s), "archived_at" to s.str("archived_at")),
                        "user_archived_by" to obj("user" to by?.let { state.simpleStaff(it) }, "archived_at" to by?.str("archived_at")))
                })
        }
        route("PUT", "tenant/{}") {
            val r = state.resident(param(0).toInt()) ?: fail(404, "Resident not found.")
            building(r.int("building_id"))
            val email = str("email").trim()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(422, "The email must be a valid email address.")
            if (state.residents.any { it !== r && it.str("email").equals(email, true) }) fail(422, "The email has already been taken.")
            listOf("first_name", "last_name", "phone_number").forEach { k -> r.addProperty(k, str(k).trim().ifEmpty { fail(422, "The $k field is required.") }) }
            r.addProperty("email", email)
            body.str("birthdate")?.takeIf { it.isNotBlank() }?.let { r.addProperty("birthday", it) }
            r.addProperty("updated_at", ServerState.now())
            state.simpleTenant(r)
        }
        route("PUT", "user/archive") {
            if (account.obj("user").get("super_admin")?.isJsonObject != true) fail(403, "Only a super admin can archive staff.")
            val s = state.staffMember(int("userId")) ?: fail(404, "Staff member not found.")
            if (s.int("id") == account.obj("user").int("id")) fail(422, "You cannot archive yourself.")
            if (s.str("archived_at") != null) fail(422, "This staff member is already archived.")
            s.addProperty("archived_at", ServerState.now())
            s.addProperty("archived_by", account.obj("user").int("id"))
            state.sessions.removeAll { it.userId == s.int("id") }
            ok()
        }

        // building resources
        route("GET", "resources/building/{}") { resources(building(param(0).toInt())) }
        route("POST", "resources") {
            val b = building(int("building_id"))
            val type = int("resource_type")
            val r = obj("id" to "res-" + UUID.randomUUID(), "building_id" to b.int("id"), "resource_image_url" to "",
                "priority" to (state.resources.filter { it.int("building_id") == b.int("id") && it.int("resource_type") == type }.maxOfOrNull { it.int("priority") + 1 } ?: 0),
                "created_at" to ServerState.now(), "updated_at" to ServerState.now(), "deleted_at" to null)
            state.resources.add(resourceFields(r))
            r
        }
        route("PUT", "resources/building/{}") {
            val b = building(param(0).toInt())
            val mine = state.resources.filter { it.int("building_id") == b.int("id") }
            val changes = body.getAsJsonArray("resource_priorities")?.map { it.asJsonObject } ?: fail(422, "The resource_priorities field is required.")
            changes.forEach { c -> if (mine.none { it.str("id") == c.str("id") }) fail(404, "Resource ${c.str("id")} not found in this building.") }
            changes.forEach { c -> mine.first { it.str("id") == c.str("id") }.addProperty("priority", c.int("priority")) }
            resources(b)
        }
        route("PUT", "resources/{}") {
            val r = state.resource(param(0)) ?: fail(404, "Resource not found.")
            building(r.int("building_id"))
            resourceFields(r).apply { addProperty("updated_at", ServerState.now()) }
        }
        route("DELETE", "resources/{}") {
            val r = state.resource(param(0)) ?: fail(404, "Resource not found.")
            building(r.int("building_id"))
            state.resources.remove(r)
            state.resources.filter { it.int("building_id") == r.int("building_id") && it.int("resource_type") == r.int("resource_type") }
                .sortedBy { it.int("priority") }.forEachIndexed { i, it -> it.addProperty("priority", i) }
            ok()
        }
    }

    // --- REST helpers

    private fun Call.buildingLocks(buildingId: Int, shared: Boolean): JsonObject {
        checkAdminId()
        building(buildingId)
        val search = query["search"]?.lowercase()
        val locks = state.devices
            .filter { it.int("building_id") == buildingId && it.int("device_type_id") == 3 && (it.int("shared") == 1) == shared }
            .filter { it.getAsJsonArray("hub_ids").size() > 0 }
            .map { state.deviceJson(it) }
            .filter { d ->
                search == null || d.str("name")!!.lowercase().contains(search) || d.getAsJsonArray("hubs").any { h ->
                    val hub = h.asJsonObject
                    (hub.get("unit")?.asJsonObject?.str("unit_number") ?: hub.get("space")?.asJsonObject?.str("space_name") ?: "").lowercase().contains(search)
                }
            }
        return obj("devices" to paged(locks))
    }

    private fun Call.deviceLogs(): JsonObject {
        checkAdminId()
        // DeviceLogFragment asks by the device's identifier; its id is answered too.
        val id = device(state.devices.firstOrNull { it.str("identifier") == param(0) }?.str("id") ?: param(0)).str("id")
        return obj("device_logs" to paged(state.deviceLogs.filter { it.str("device_id") == id }.sortedByDescending { it.str("created_at") }))
    }

    private fun Call.boltCommand(lock: Boolean): JsonObject {
        val d = device(param(0), 3)
        if (d.str("label") == "telmetia-lock") fail(422, "This lock is engaged over Bluetooth.")
        val p = d.obj("properties")
        if (p.str("online_status") != "online") fail(409, "The lock is offline.")
        p.addProperty("bolt_status", if (lock) "Locked" else "Unlocked")
        state.log(d, account, if (lock) "lock" else "unlock")
        return obj("id" to d.str("id"), "message" to obj("locked" to lock))
    }

    private fun Call.light(power: Int): JsonObject {
        val d = device(param(0), 1)
        d.obj("properties").addProperty("power", power)
        state.log(d, account, if (power == 1) "on" else "off")
        return obj("id" to d.str("id"), "message" to obj("power" to if (power == 1) "on" else "off"))
    }

    private fun Call.temperature() = int("temperature").also { if (it !in 50..90) fail(422, "The temperature must be between 50 and 90.") }

    private fun Call.climate(key: String, value: Any): JsonObject {
        val d = device(param(0), 2)
        val p = d.obj("properties")
        if (value is Int) p.addProperty(key, value) else p.addProperty(key, value.toString())
        if (p.int("heatTemperature") > p.int("coolTemperature")) fail(422, "The heat goal must not be above the cool goal.")
        state.log(d, account, "$key=$value")
        return obj("id" to d.str("id"), "message" to obj("coolTemperature" to p.int("coolTemperature"), "heatTemperature" to p.int("heatTemperature"),
            "mode" to p.str("mode"), "fan" to p.str("fan")))
    }

    private fun Call.washer(start: Boolean): JsonObject {
        val d = device(param(0), 8)
        val p = d.obj("properties")
        if (p.get("remote_control_enabled").asInt != 1) fail(409, "Remote control is not enabled on the washer.")
        val module = p.get(str("module"))?.takeIf { it.isJsonObject }?.asJsonObject ?: fail(422, "Unknown module ${str("module")}.")
        p.addProperty("is_on", 1)
        module.addProperty("state", if (start) "IN_PROGRESS" else "PAUSED")
        module.addProperty("descriptive_state", if (start) "In progress" else "Paused")
        module.addProperty("time_remaining", if (start) 45 else 0)
        state.log(d, account, (if (start) "start " else "stop ") + str("module"))
        return obj("id" to d.str("id"), "message" to module)
    }

    private fun Call.dryer(newState: String, minutes: Int): JsonObject {
        val d = device(param(0), 10)
        val p = d.obj("properties")
        if (newState != "DISCONNECTED" && p.get("remote_control_enabled").asInt != 1) fail(409, "Remote control is not enabled on the dryer.")
        p.addProperty("state", newState)
        p.addProperty("time_remaining", minutes)
        state.log(d, account, newState.lowercase())
        return obj("id" to d.str("id"), "message" to obj("descriptive_state" to newState, "state" to newState, "time_remaining" to minutes,
            "time_remaining_unit" to p.str("time_remaining_unit")))
    }

    private fun Call.hubLink(attach: Boolean): JsonObject {
        checkAdminId()
        val d = device(param(0))
        val h = state.hub(param(1).toInt()) ?: fail(404, "Hub not found.")
        building(state.hubBuilding(h)!!)
        val ids = d.getAsJsonArray("hub_ids")
        val has = ids.any { it.asInt == h.int("id") }
        if (attach) {
            if (has) fail(422, "The device is already attached to this hub.")
            ids.add(h.int("id"))
            d.addProperty("shared", if (h.str("type")!!.endsWith("Space")) 1 else 0)
        } else {
            if (!has) fail(422, "The device is not attached to this hub.")
            ids.remove(JsonPrimitive(h.int("id")))
        }
        state.log(d, account, if (attach) "attach" else "detach")
        return obj("device" to state.deviceJson(d))
    }

    private fun Call.myFeed(): JsonObject {
        if (account.str("notification_feed_id") != param(0)) fail(403, "This action is unauthorized.")
        return state.feed(param(0)) ?: fail(404, "Notification feed not found.")
    }

    private fun seconds(n: JsonObject) = ServerState.parseDate(n.str("created_at")!!) / 1000

    private fun Call.v2() {
        if (header("Accept")?.contains("application/vnd.homebase.v2+json") != true) fail(406, "This endpoint needs Accept: application/vnd.homebase.v2+json.")
    }

    /** People in the admin's buildings, narrowed by the search and building_ids parameters. */
    private fun Call.people(items: List<JsonObject>, buildingsOf: (JsonObject) -> List<Int>): List<JsonObject> {
        val mine = state.buildingIdsOf(account)
        val wanted = intList("building_ids")
        val search = query["search"]?.lowercase()
        return items.filter { p -> buildingsOf(p).any { it in mine } && (wanted.isNullOrEmpty() || buildingsOf(p).any { it in wanted }) }
            .filter { p -> search == null || listOf("first_name", "last_name", "email", "phone_number").any { p.str(it)?.lowercase()?.contains(search) == true } ||
                    "${p.str("first_name")} ${p.str("last_name")}".lowercase().contains(search) }
            .sortedWith(compareBy({ it.str("last_name") }, { it.str("first_name") }))
    }

    private fun Call.resourceFields(r: JsonObject): JsonObject {
        r.addProperty("title", str("title").trim().ifEmpty { fail(422, "The title field is required.") })
        r.addProperty("description", body.str("description") ?: "")
        r.addProperty("link", str("link"))
        r.addProperty("link_type", int("link_type").also { if (it !in 0..3) fail(422, "The link_type must be between 0 and 3.") })
        r.addProperty("resource_type", int("resource_type").also { if (it !in 0..1) fail(422, "The resource_type must be 0 or 1.") })
        return r
    }

    private fun resources(b: JsonObject): JsonObject {
        val mine = state.resources.filter { it.int("building_id") == b.int("id") }.sortedBy { it.int("priority") }
        return obj("building_address" to obj("address_1" to b.str("address_1"), "address_2" to b.str("address_2"),
            "location" to "${b.str("city_name")}, ${b.str("state")} ${b.str("zip")}"),
            "community_resources" to mine.filter { it.int("resource_type") == 1 },
            "contact_resources" to mine.filter { it.int("resource_type") == 0 })
    }

    /** The bytes of one part of a multipart/form-data body. */
    private fun Call.multipartPart(name: String): ByteArray? {
        val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        return ServerState.iso(raw).split("--$boundary").firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"$name\"") }
            ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
    }

    // --- the lock maker's message service (SchlageService, TelmetiaApi)

    private fun recordLockCall(call: Call, path: String) {
        state.lockCalls.add(obj("method" to call.exchange.requestMethod, "path" to path, "lock_id" to call.groups.firstOrNull(),
            "query" to call.query, "body" to call.body, "at" to ServerState.now()))
    }

    private fun Call.schlage(): JsonObject {
        val d = state.device(param(0))?.takeIf { it.str("label") == "telmetia-lock" } ?: fail(404, "Lock ${param(0)} not found.")
        building(d.int("building_id"))
        return d
    }

    private fun Call.lockSession(lock: JsonObject): Pair<String, JsonObject> {
        val id = body.str("sessionId") ?: fail(400, "The sessionId field is required.")
        val s = state.lockSessions[id]?.takeIf { it.str("lock_id") == lock.str("id") } ?: fail(400, "Unknown session $id for this lock.")
        return id to s
    }

    private fun serial(lock: JsonObject) = lock.obj("serial_number").str("value")!!.toByteArray()

    private fun Call.generalMessage(lock: JsonObject, kind: Int): JsonObject {
        val revision = query["revision"]?.toInt() ?: fail(400, "The revision field is required.")
        val bytes = byteArrayOf(kind.toByte(), revision.toByte()) + state.derive(30, serial(lock), revision.toString().toByteArray(), body.toString().toByteArray())
        return obj("message" to ServerState.iso(bytes))
    }

    private fun Call.command(kind: Int, name: String): JsonObject {
        val lock = schlage()
        val (sessionId, session) = lockSession(lock)
        val commandId = UUID.randomUUID().toString()
        session.getAsJsonObject("commands").add(commandId, obj("command" to name, "result" to "sent"))
        val bytes = byteArrayOf(kind.toByte()) + state.derive(31, serial(lock), sessionId.toByteArray(), commandId.toByteArray())
        return state.lockFrame(bytes) { addProperty("commandId", commandId); addProperty("sessionId", sessionId) }
    }

    private fun Call.commandResult(success: Boolean): JsonObject {
        val lock = schlage()
        val commandId = str("commandId")
        val command = state.lockSessions.values.filter { it.str("lock_id") == lock.str("id") }
            .firstNotNullOfOrNull { it.getAsJsonObject("commands").get(commandId)?.asJsonObject } ?: fail(404, "Unknown command $commandId.")
        command.addProperty("result", if (success) "success" else "failed")
        if (success) {
            lock.obj("properties").addProperty("bolt_status", "Unlocked")
            state.log(lock, account, "engage")
        }
        return ok()
    }

    private fun Call.database(): JsonObject {
        val lock = schlage()
        lockSession(lock)
        val recordId = UUID.randomUUID().toString()
        state.lockDatabases[recordId] = lock.str("id")!!
        val people = state.fobs.filter { it.str("device_id") == lock.str("id") }.joinToString(";") { it.str("card_number")!! }
        val bytes = byteArrayOf(0x60) + state.derive(63, serial(lock), recordId.toByteArray(), people.toByteArray())
        return state.lockFrame(bytes) { addProperty("dbRecordId", recordId); add("multiMessageGroup", JsonNull.INSTANCE) }
    }

    private fun lockRoutes() {
        // TelmetiaApi sends no lock service credentials (TelmetiaRetroService adds none).
        route("GET", "lock-types", Auth.NONE, lockService = true) { state.lockTypes }
        route("GET", "locks/{}/message/authenticate", Auth.LOCK) {
            val lock = schlage()
            val challenge = (query["challenge"] ?: "").toByteArray(Charsets.ISO_8859_1)
            if (challenge.isEmpty()) fail(400, "The challenge field is required.")
            val sessionId = UUID.randomUUID().toString()
            state.lockSessions[sessionId] = obj("lock_id" to lock.str("id"), "challenge" to challenge.joinToString("") { "%02x".format(it) },
                "commands" to JsonObject())
            val renew = if (query["forceTempKeyRenewal"] == "true") byteArrayOf(1) else byteArrayOf(0)
            val bytes = byteArrayOf(0x10) + state.derive(127, serial(lock), challenge, renew)
            state.lockFrame(bytes) { addProperty("sessionId", sessionId) }
        }
        route("POST", "locks/{}/message/command/engage", Auth.LOCK) { command(0x20, "engage") }
        route("POST", "locks/{}/message/command/engage/success", Auth.LOCK) { commandResult(true) }
        route("POST", "locks/{}/message/command/engage/fail", Auth.LOCK) { commandResult(false) }
        route("POST", "locks/{}/message/command/reset", Auth.LOCK) { command(0x30, "reset") }
        route("POST", "locks/{}/message/configs", Auth.LOCK) { val lock = schlage(); lockSession(lock); generalMessage(lock, 0x40) }
        route("GET", "locks/{}/message/audit", Auth.LOCK) { generalMessage(schlage(), 0x50) }
        route("POST", "locks/{}/audits", Auth.LOCK) { val lock = schlage(); lockSession(lock); generalMessage(lock, 0x50) }
        route("POST", "locks/{}/audits/save", Auth.LOCK) {
            schlage()
            obj("message" to "Saved ${str("audits").length} characters of audits.")
        }
        route("POST", "locks/{}/battery", Auth.LOCK) {
            val lock = schlage()
            lockSession(lock)
            str("configResponse")
            ok()
        }
        // The phone's mobile credential: the id token for enrolment, and the locks it opens (the user's Schlage locks marked ble_credential).
        route("GET", "users/{}/mobile-credential-info", Auth.LOCK) {
            if (account.obj("user").obj("telmetia_user").str("id") != param(0)) fail(403, "This action is unauthorized.")
            val mine = state.buildingIdsOf(account)
            obj("jwtId" to "jwt-id-${param(0)}", "integrationId" to UUID.nameUUIDFromBytes(param(0).toByteArray()).toString(),
                "jwtAccess" to "jwt-access-${param(0)}", "badgeNumber" to account.int("user_id"),
                "locks" to state.devices.filter { it.str("label") == "telmetia-lock" && it.int("building_id") in mine && it.obj("properties").get("ble_credential")?.asInt == 1 }.map { it.str("id") })
        }
        route("POST", "locks/{}/dbconfig", Auth.LOCK) { database() }
        route("POST", "locks/{}/dbconfig/update", Auth.LOCK) { database() }
        route("POST", "locks/{}/dbconfig/verify", Auth.LOCK) {
            val lock = schlage()
            lockSession(lock)
            val match = state.lockDatabases[str("dbRecordId")] == lock.str("id")
            if (match) {
                lock.addProperty("requires_update", 0)
                lock.obj("properties").addProperty("requires_update", 0)
                lock.obj("properties").addProperty("last_database_sync", ServerState.now())
                state.log(lock, account, "database sync")
            }
            JsonPrimitive(match)
        }
    }

    // --- the stand-in's own endpoints, for tests and manual runs

    private fun standInRoutes() {
        route("POST", "stand-in/notifications", Auth.NONE) {
            postNotification(str("feed_id"), str("message"), body.str("type") ?: "announcement", body.intOrNull("building_id"), body.intOrNull("unit_id"))
        }
        route("GET", "stand-in/lock-calls", Auth.NONE) { JsonArray().apply { state.lockCalls.forEach { add(it) } } }
    }

    companion object {
        /** Standalone: `main [port] [pusherPort]`; the seed file is found as in ServerState.load. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer().start(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.toInt() ?: 0)
            println("Stand-in server at ${server.url} (REST ${server.apiUrl}, lock service ${server.lockApiUrl}, Pusher ws://127.0.0.1:${server.pusherPort})")
            println("App settings: " + server.systemProperties().entries.joinToString(" ") { "-D${it.key}=${it.value}" })
            System.out.flush()
            Thread.currentThread().join()
        }
    }
}

// Stand-in for the data behind the app's servers: the Homebase REST backend's accounts, sessions, buildings,
// devices, people, notifications and resources, and the lock maker's (Telmetia/Schlage) message service's
// lock sessions. Everything lives in memory, loaded from stubs/server/seed.json at start; records keep the
// JSON shapes the app parses (ai.homebase.common.model, .../Network/response) and refer to each other by id,
// expanded here when served. Writes change these records, so a later read shows them.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/** One signed-in session: the tokens the server issued and where it was opened. */
class Session(
    val id: String,
    val userId: Int,
    var accessToken: String,
    var accessExpires: Long,
    val refreshToken: String,
    val refreshExpires: Long,
    val deviceName: String,
    val clientName: String,
    val created: Long,
    var lastActive: Long
)

class ServerState(seed: JsonObject) {
    val gson = Gson()
    val version: JsonObject = seed.obj("version")
    val configuration: JsonObject = seed.obj("configuration")
    val telmetiaAccount: JsonObject = seed.obj("telmetia_account")
    val lockTypes: JsonArray = seed.getAsJsonArray("lock_types")
    val clients = seed.list("clients")
    val accounts = seed.list("accounts")
    val buildings = seed.list("buildings")
    val units = seed.list("units")
    val spaces = seed.list("spaces")
    val hubs = seed.list("hubs")
    val devices = seed.list("devices")
    val fobs = seed.list("fobs")
    val deviceLogs = seed.list("device_logs")
    val residents = seed.list("residents")
    val leases = seed.list("leases")
    val staff = seed.list("staff")
    val feeds = seed.list("notification_feeds")
    val notifications = seed.list("notifications")
    val resources = seed.list("resources")

    val sessions = mutableListOf<Session>()
    /** Pending email changes by account user_id: {email_verification_id,key,new_email,old_email,valid_until}. */
    val pendingEmails = mutableMapOf<Int, JsonObject>()
    /** Profile images by account user_id, served at images/admin/{id}. */
    val images = mutableMapOf<Int, ByteArray>()
    /** Every call to the lock message service, in order: {method,path,lock_id,query,body,at}. */
    val lockCalls = mutableListOf<JsonObject>()
    /** Lock BLE sessions opened by authenticate: sessionId → {lock_id, challenge, commands}. */
    val lockSessions = mutableMapOf<String, JsonObject>()
    /** Database records sent to locks: dbRecordId → lock id. */
    val lockDatabases = mutableMapOf<String, String>()

    private val random = SecureRandom()

    // --- lookups

    fun account(userId: Int) = accounts.firstOrNull { it.int("user_id") == userId }
    fun accountByKey(key: String) = accounts.firstOrNull { it.str("id") == key || it.str("user_id") == key }
    fun building(id: Int) = buildings.firstOrNull { it.int("id") == id }
    fun unit(id: Int) = units.firstOrNull { it.int("id") == id }
    fun space(id: Int) = spaces.firstOrNull { it.int("id") == id }
    fun hub(id: Int) = hubs.firstOrNull { it.int("id") == id }
    fun device(id: String) = devices.firstOrNull { it.str("id") == id }
    fun feed(id: String) = feeds.firstOrNull { it.str("id") == id }
    fun resident(id: Int) = residents.firstOrNull { it.int("id") == id }
    fun staffMember(id: Int) = staff.firstOrNull { it.int("id") == id }
    fun resource(id: String) = resources.firstOrNull { it.str("id") == id }
    fun buildingIdsOf(account: JsonObject): List<Int> =
        account.obj("user").getAsJsonArray("buildings")?.map { it.asInt } ?: emptyList()

    /** The building a hub serves, through its unit or its space. */
    fun hubBuilding(hub: JsonObject): Int? =
        hub.intOrNull("unit_id")?.let { unit(it)?.int("building") } ?: hub.intOrNull("space_id")?.let { space(it)?.int("building_id") }

    // --- sessions and tokens

    fun token(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun openSession(userId: Int, deviceName: String, clientName: String): Session {
        val now = System.currentTimeMillis()
        return Session(UUID.randomUUID().toString(), userId, token(), now + ACCESS_TTL, token(), now + REFRESH_TTL,
            deviceName, clientName, now, now).also { sessions.add(it) }
    }

    fun sessionByAccess(token: String): Session? =
        sessions.firstOrNull { it.accessToken == token && it.accessExpires > System.currentTimeMillis() }

    fun sessionByRefresh(token: String): Session? =
        sessions.firstOrNull { it.refreshToken == token && it.refreshExpires > System.currentTimeMillis() }

    /** The refresh call: the old access token stops working, a new one is issued (the refresh token stays). */
    fun refresh(session: Session): JsonObject {
        session.accessToken = token()
        session.accessExpires = System.currentTimeMillis() + ACCESS_TTL
        return tokenJson(session.accessToken, session.accessExpires)
    }

    fun sessionData(s: Session) = JsonObject().apply {
        addProperty("session_id", s.id)
        add("access_token", tokenJson(s.accessToken, s.accessExpires))
        add("refresh_token", tokenJson(s.refreshToken, s.refreshExpires))
    }

    fun sessionJson(s: Session) = JsonObject().apply {
        addProperty("session_id", s.id)
        addProperty("client_name", s.clientName)
        addProperty("device_name", s.deviceName)
        addProperty("first_sign_in_date_time", date(s.created))
        addProperty("first_sign_in_location", "127.0.0.1")
        addProperty("last_active_date_time", date(s.lastActive))
        addProperty("last_active_location", "127.0.0.1")
    }

    private fun tokenJson(token: String, expires: Long) =
        JsonObject().apply { addProperty("token", token); addProperty("expires_at", date(expires)) }

    // --- records in the shapes the app parses

    /** ai.homebase.common.model.User, with the typed user (Admin) holding its buildings in full. */
    fun userJson(account: JsonObject): JsonObject {
        val user = account.deepCopy()
        user.remove("password")
        val feedId = user.remove("notification_feed_id").asString
        user.add("notification_feed", feed(feedId)?.deepCopy())
        val typed = user.obj("user")
        typed.add("buildings", JsonArray().apply { buildingIdsOf(account).mapNotNull { building(it) }.forEach { add(buildingJson(it)) } })
        return user
    }

    fun buildingJson(b: JsonObject) = b.deepCopy().apply {
        add("units", JsonArray().apply { units.filter { it.int("building") == b.int("id") }.forEach { add(unitJson(it)) } })
    }

    fun unitJson(u: JsonObject) = u.deepCopy().apply {
        add("current_lease", leases.firstOrNull { it.str("id") == u.str("current_lease_id") }?.let { leaseJson(it) } ?: JsonNull.INSTANCE)
    }

    fun leaseJson(l: JsonObject) = l.deepCopy().apply {
        add("tenants", JsonArray().apply {
            residents.filter { it.int("unit_id") == l.int("unit_id") }.forEach { r ->
                add(JsonObject().apply { for (k in listOf("id", "first_name", "last_name", "email")) add(k, r.get(k)) })
            }
        })
    }

    /** A hub as Device.hubs holds it: with its unit (UnitX) or its space (with the hub as HubX). */
    fun hubJson(h: JsonObject): JsonObject = h.deepCopy().apply {
        remove("space_id")
        h.intOrNull("unit_id")?.let { unit(it) }?.let { add("unit", it.deepCopy()) }
        h.intOrNull("space_id")?.let { space(it) }?.let { s -> add("space", s.deepCopy().apply { add("hub", h.deepCopy()) }) }
    }

    fun deviceJson(d: JsonObject): JsonObject = d.deepCopy().apply {
        remove("hub_ids")
        add("hubs", JsonArray().apply { d.getAsJsonArray("hub_ids").mapNotNull { hub(it.asInt) }.forEach { add(hubJson(it)) } })
    }

    fun simpleTenant(r: JsonObject) = r.deepCopy().apply { remove("unit_id") }

    fun simpleStaff(s: JsonObject) = s.deepCopy().apply { remove("archived_by") }

    /** ai.homebase.common.model.Resident: the resident with unit, buildings, current lease and fobs. */
    fun residentJson(r: JsonObject): JsonObject = r.deepCopy().apply {
        remove("unit_id"); remove("building_id")
        val unit = unit(r.int("unit_id"))
        add("unit", unit?.deepCopy())
        add("buildings", JsonArray().apply { building(r.int("building_id"))?.let { add(it.deepCopy()) } })
        add("current_lease", unit?.let { u -> leases.firstOrNull { it.str("id") == u.str("current_lease_id") } }?.let { leaseJson(it) })
        add("fobs", JsonArray().apply {
            fobs.filter { it.str("actor_type") == "Resident" && it.int("user_id") == r.int("id") }.distinctBy { it.str("card_number") }
                .forEach { add(JsonObject().apply { addProperty("card_number", it.str("card_number")); addProperty("user_id", r.int("id")); addProperty("user_type", "Resident") }) }
        })
        add("balance_recurring_payments", JsonArray())
        addProperty("job_title", null as String?)
    }

    fun notificationJson(n: JsonObject) = n.deepCopy().apply {
        remove("feed_id")
        // PusherChannelService reads live notifications with a plain Gson, which takes only true/false for booleans.
        val unit = remove("unit_id")?.takeIf { !it.isJsonNull }?.let { unit(it.asInt)?.deepCopy() }
        unit?.addProperty("has_hub", unit.get("has_hub").asInt == 1)
        add("unit", unit ?: JsonNull.INSTANCE)
    }

    /** A device command leaves a line in the device's log, as the backend's activity log does. */
    fun log(device: JsonObject, account: JsonObject, command: String) {
        val typed = account.obj("user")
        deviceLogs.add(JsonObject().apply {
            addProperty("id", (deviceLogs.maxOfOrNull { it.int("id") } ?: 0) + 1)
            addProperty("device_id", device.str("id"))
            addProperty("actor_id", account.int("user_id"))
            addProperty("actor_name", typed.str("first_name") + " " + typed.str("last_name"))
            addProperty("actor_type", account.str("user_type"))
            addProperty("building_id", device.int("building_id"))
            addProperty("command", command)
            addProperty("device_type", device.str("label"))
            addProperty("note", "")
            addProperty("created_at", now())
            addProperty("updated_at", now())
        })
        device.addProperty("updated_at", now())
    }

    // --- lock messages: byte strings sent as ISO-8859-1 text (length, message, CRC-16/CCITT-FALSE)

    /** A DataServiceMessageResponse carrying [bytes] with its two-byte length and CRC. */
    fun lockFrame(bytes: ByteArray, extra: JsonObject.() -> Unit = {}) = JsonObject().apply {
        addProperty("length", iso(byteArrayOf((bytes.size shr 8).toByte(), bytes.size.toByte())))
        addProperty("message", iso(bytes))
        addProperty("crc", iso(crc16(bytes)))
        extra()
    }

    /** [size] bytes derived from [parts] by chained SHA-256: the same input always gives the same bytes. */
    fun derive(size: Int, vararg parts: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var block = ByteArray(0)
        while (out.size() < size) {
            block = MessageDigest.getInstance("SHA-256").run { update(block); parts.forEach { update(it) }; digest() }
            out.write(block)
        }
        return out.toByteArray().copyOf(size)
    }

    companion object {
        const val ACCESS_TTL = 60 * 60 * 1000L
        const val REFRESH_TTL = 30L * 24 * 60 * 60 * 1000

        /** Reads [path], or stubs/server/seed.json looked up from the working directory and its parents. */
        fun load(path: String? = System.getProperty("homebase.server.seed")): ServerState {
            val file = path?.let { File(it) } ?: generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/seed.json") }.firstOrNull { it.isFile }
                ?: throw IllegalStateException("stubs/server/seed.json not found; set -Dhomebase.server.seed")
            return ServerState(JsonParser.parseString(file.readText()).asJsonObject)
        }

        fun date(millis: Long): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

        fun now() = date(System.currentTimeMillis())

        fun parseDate(text: String): Long =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text).time

        fun iso(bytes: ByteArray) = String(bytes, Charsets.ISO_8859_1)

        fun crc16(data: ByteArray): ByteArray {
            var crc = 0xFFFF
            for (byte in data) {
                crc = crc xor ((byte.toInt() and 0xFF) shl 8)
                repeat(8) { crc = (if ((crc and 0x8000) != 0) (crc shl 1) xor 0x1021 else crc shl 1) and 0xFFFF }
            }
            return byteArrayOf((crc shr 8).toByte(), crc.toByte())
        }
    }
}

// Small JSON helpers shared by the stand-in's files.
fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key)
fun JsonObject.list(key: String): MutableList<JsonObject> = (getAsJsonArray(key) ?: JsonArray()).map { it.asJsonObject }.toMutableList()
fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(key: String): Int = get(key).asInt
fun JsonObject.intOrNull(key: String): Int? = get(key)?.takeIf { !it.isJsonNull }?.asInt
fun jsonArray(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

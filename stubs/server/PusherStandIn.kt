// Stand-in for Pusher Channels (the live notification service PusherChannelService connects to), speaking
// protocol 5 as pusher-java-client 1.8.2 does, over the WebSocketServer of the websocket library that client
// brings (com.pusher:java-websocket). A client connects to ws://host:port/app/{app_key}?protocol=5&...,
// gets pusher:connection_established with a socket_id, subscribes to public channels with pusher:subscribe
// (answered by pusher_internal:subscription_succeeded), pings with pusher:ping (answered by pusher:pong), and
// receives events as {"event","channel","data"} with data as a JSON string. [publish] sends an event to the
// subscribers of a channel.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pusher.java_websocket.WebSocket
import com.pusher.java_websocket.handshake.ClientHandshake
import com.pusher.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class PusherStandIn(port: Int, private val appKey: String) : WebSocketServer(InetSocketAddress("127.0.0.1", port)) {
    /** Channels each open socket is subscribed to. */
    val subscriptions = ConcurrentHashMap<WebSocket, MutableSet<String>>()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val key = handshake.resourceDescriptor.substringAfter("/app/", "").substringBefore("?")
        if (key != appKey) {
            conn.send(message("pusher:error", null, JsonObject().apply {
                addProperty("code", 4001); addProperty("message", "App key $key not in this cluster.")
            }.toString()))
            conn.close(4001, "App key not found")
            return
        }
        subscriptions[conn] = ConcurrentHashMap.newKeySet()
        val socketId = "${Random.nextInt(100000, 999999)}.${Random.nextInt(1000000, 9999999)}"
        conn.send(message("pusher:connection_established", null,
            JsonObject().apply { addProperty("socket_id", socketId); addProperty("activity_timeout", 120) }.toString()))
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val json = JsonParser.parseString(text).asJsonObject
        val data = json.get("data")?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        when (json.get("event")?.asString) {
            "pusher:ping" -> conn.send(message("pusher:pong", null, "{}"))
            "pusher:subscribe" -> {
                val channel = data!!.asJsonObject.get("channel").asString
                if (channel.startsWith("private-") || channel.startsWith("presence-")) {
                    conn.send(message("pusher:error", null, "{\"code\":null,\"message\":\"Only public channels are served here\"}"))
                } else {
                    subscriptions[conn]?.add(channel)
                    conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"))
                }
            }
            "pusher:unsubscribe" -> subscriptions[conn]?.remove(data!!.asJsonObject.get("channel").asString)
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        subscriptions.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        System.err.println("pusher stand-in: $ex")
    }

    /** Sends [event] with [data] (a JSON text) to every socket subscribed to [channel]; returns how many. */
    fun publish(channel: String, event: String, data: String): Int {
        val receivers = subscriptions.filterValues { channel in it }.keys.filter { it.isOpen }
        receivers.forEach { it.send(message(event, channel, data)) }
        return receivers.size
    }

    private fun message(event: String, channel: String?, data: String) = JsonObject().apply {
        addProperty("event", event)
        channel?.let { addProperty("channel", it) }
        addProperty("data", data)
    }.toString()
}

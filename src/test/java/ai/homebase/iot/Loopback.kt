package ai.homebase.iot

import ai.homebase.common.Network.RetroService
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf

/**
 * A REST server on 127.0.0.1 for the app's own Retrofit services. The services find it through the
 * base-URL setting (system property homebase.api.url) when RetroService is first loaded; if another
 * test loaded RetroService first, its Retrofit instances are pointed here with the same builders.
 */
class Loopback {
    class Call(val method: String, val path: String, val query: String?, val body: String)

    private val replies = ConcurrentHashMap<String, Pair<Int, String>>()
    private val calls = LinkedBlockingQueue<Call>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            calls.add(Call(exchange.requestMethod, path, exchange.requestURI.query, body))
            val (code, json) = replies[path] ?: (404 to """{"message":"no reply for $path"}""")
            val bytes = json.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}/api/"
        System.setProperty("homebase.api.url", baseUrl)
        if (RetroService.retrofit.baseUrl().toString() != baseUrl) {
            RetroService.retrofit = RetroService.retrofit.newBuilder().baseUrl(baseUrl).build()
            RetroService.retrofitNoRetry = RetroService.retrofitNoRetry.newBuilder().baseUrl(baseUrl).build()
        }
    }

    /** Answers requests to [path] (below /api/) with [code] and [json]. */
    fun reply(path: String, code: Int, json: String) {
        replies["/api/$path"] = code to json
    }

    /** The next request the server got, waiting for it while the main looper runs. */
    fun takeCall(): Call {
        val call = pollWhileLooping(5000)
        assertNotNull("no request reached the server", call)
        return call!!
    }

    fun assertNoCall() {
        assertNull("unexpected request", pollWhileLooping(300)?.let { "${it.method} ${it.path}" })
    }

    private fun pollWhileLooping(millis: Long): Call? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            calls.poll(10, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    fun stop() = server.stop(0)

    companion object {
        /** Runs the main looper until [done] holds (replies are delivered on the main thread). */
        fun awaitMain(millis: Long = 5000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + millis
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

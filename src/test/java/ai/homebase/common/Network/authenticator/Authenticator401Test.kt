/*
 * Drives the OkHttp clients from RetroService against a MockWebServer and checks, on the wire,
 * which Authorization and Accept headers a call carries and what follows a 401. setUp repoints the
 * refresh Retrofit at the same server and tearDown restores it. As a result, the original call,
 * any refresh and any retry all land in one request queue in the order they were sent, and the
 * request count shows how many were made. The signed-in state is TestApplication.user: each test
 * sets it before calling, and a logout clears it.
 */
package ai.homebase.common.Network.authenticator

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.TestUsers
import ai.homebase.common.TestApplication
import ai.homebase.common.Tools.HomebaseRestClient
import ai.homebase.common.model.apiAccessToken

import com.bugsnag.android.Bugsnag

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

/**
 * Every signed-in call carries the session's bearer token; a 401 refreshes the session once
 * through POST authenticate/refresh (sent with the refresh token) and is retried with the new
 * token; a refresh the server refuses logs the user out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class Authenticator401Test {

    /**
     * One server per test: setUp starts it and tearDown shuts it down, so queued responses never
     * carry over between tests.
     */
    private lateinit var server: MockWebServer
    private lateinit var app: TestApplication
    /**
     * The refresh Retrofit as it was before the test, put back in tearDown so other tests see the
     * shared RetroService field unchanged.
     */
    private lateinit var savedRefresh: Retrofit

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as TestApplication
        // Authenticator401 leaves a Bugsnag breadcrumb when it refreshes.
        Bugsnag.init(app, "0123456789abcdef0123456789abcdef")
        server = MockWebServer()
        server.start()
        // The refresh client, with its own interceptor and authenticator, pointed at the stand-in.
        savedRefresh = RetroService.retrofitRefresh
        // newBuilder keeps the refresh client's OkHttp setup and changes only the base URL, so
        // refresh requests reach this server and are counted with the rest.
        RetroService.retrofitRefresh = savedRefresh.newBuilder().baseUrl(server.url("/api/")).build()
        // Clears the shared headers so the Authorization value asserted after a refresh can only
        // have been set by this test's refresh.
        HomebaseRestClient.removeHeaders()
    }

    @After
    fun tearDown() {
        RetroService.retrofitRefresh = savedRefresh
        server.shutdown()
    }

    /**
     * Sends one synchronous GET on the test thread; the default argument builds a new client on
     * each call.
     */
    private fun call(client: OkHttpClient = RetroService.provideOkHttpClient()) =
        client.newCall(Request.Builder().url(server.url("/api/building/3/devices")).build()).execute()

    /**
     * A refresh answer in the shape the refresh endpoint returns, carrying the new access token.
     */
    private fun token(value: String) = MockResponse().setBody("""{"token": "$value", "expires_at": "2030-01-01 00:00:00"}""")

    @Test
    fun signedInCallsCarryTheSessionToken() {
        app.user = TestUsers.user(accessToken = "access-1")
        server.enqueue(MockResponse().setBody("{}"))
        call().close()
        assertEquals("Bearer access-1", server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Authorization"))
    }

    @Test
    fun withoutAUserNoAuthorizationIsSent() {
        app.user = null
        server.enqueue(MockResponse().setBody("{}"))
        call().close()
        assertNull(server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Authorization"))
    }

    @Test
    fun v2ClientAsksForTheV2Api() {
        app.user = TestUsers.user(accessToken = "access-1")
        server.enqueue(MockResponse().setBody("{}"))
        call(RetroService.provideOkHttpClientV2()).close()
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("Bearer access-1", request.getHeader("Authorization"))
        assertEquals("application/vnd.homebase.v2+json", request.getHeader("Accept"))
    }

    @Test
    fun unauthorizedRefreshesOnceAndRetriesWithTheNewToken() {
        val user = TestUsers.user(accessToken = "access-1", refreshToken = "refresh-1")
        app.user = user
        // MockWebServer answers in queue order: the 401 goes to the first call, the token to the
        // refresh request and the empty body to the retry.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(token("access-2"))
        server.enqueue(MockResponse().setBody("{}"))

        val response = call()
        assertEquals(200, response.code())
        response.close()

        // Three requests mean exactly one refresh and one retry; takeRequest then reads them back
        // in the order they were sent.
        assertEquals(3, server.requestCount)
        assertEquals("Bearer access-1", server.takeRequest().getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/authenticate/refresh", refresh.path)
        assertEquals("POST", refresh.method)
        assertEquals("Bearer refresh-1", refresh.getHeader("Authorization"))
        assertEquals("Bearer access-2", server.takeRequest().getHeader("Authorization"))

        // The new token is kept for the next calls.
        assertEquals("access-2", app.user?.apiAccessToken)
        assertEquals("Bearer access-2", HomebaseRestClient.headers["Authorization"])
        // A refresh that succeeds does not log the user out.
        assertEquals(0, app.logouts)
    }

    @Test
    fun refusedRefreshLogsOut() {
        app.user = TestUsers.user(accessToken = "access-1", refreshToken = "refresh-1")
        server.enqueue(MockResponse().setResponseCode(401))
        // The second 401 answers the refresh request itself; the third answers the single retry
        // that follows.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(401))

        val response = call()
        assertEquals(401, response.code())
        response.close()

        // TestApplication counts forced logouts separately, so 1 here means logout ran with
        // isForcedLogout true; that logout also clears the user, as the next line checks.
        assertEquals(1, app.forcedLogouts)
        assertNull(app.user)
        // The call, the refused refresh and one retry: no refresh loop.
        assertEquals(3, server.requestCount)
    }

    @Test
    fun unauthorizedWithoutASessionLogsOut() {
        // A null access token means there is no session to refresh.
        app.user = TestUsers.user(accessToken = null)
        server.enqueue(MockResponse().setResponseCode(401))

        // The user's own token (typedUser.accessToken) is sent; with no session to refresh, the
        // user is logged out.
        app.user!!.typedUser.accessToken = "legacy-token"
        val response = call()
        assertEquals(401, response.code())
        response.close()
        assertEquals(1, app.logouts)
        // Only one request: the 401 leads straight to logout, with no refresh request and no
        // retry.
        assertEquals(1, server.requestCount)
    }
}

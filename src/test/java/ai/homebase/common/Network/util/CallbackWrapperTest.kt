/*
 * Feeds Retrofit responses and stream errors straight into a CallbackWrapper subclass, with no
 * network, and checks which callbacks run and what APIError each failure yields. Recorder counts
 * onSuccess and the plain onFailure, and keeps every APIError passed to onFailure(APIError). That
 * lets each test tell a failure that produced an error apart from one that did not.
 */
package ai.homebase.common.Network.util

import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.TestApplication

import okhttp3.MediaType
import okhttp3.ResponseBody

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

import retrofit2.Response

import java.io.IOException

/**
 * Screens show error.message from onFailure(APIError), so CallbackWrapper must turn each kind of
 * failed response into one: the server's JSON error, a raw body, a 401, or a stream error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class CallbackWrapperTest {

    /**
     * Both failure callbacks are overridden so the counts can show that a failed response reaches
     * the plain onFailure even when no APIError is built.
     */
    private class Recorder : CallbackWrapper<EmptyResponse>() {
        var successes = 0
        var failures = 0
        val errors = ArrayList<APIError>()

        override fun onSuccess() {
            successes++
        }

        override fun onFailure() {
            failures++
        }

        override fun onFailure(error: APIError) {
            errors.add(error)
        }
    }

    /**
     * Always labels the body as JSON, whatever it holds, so the tests vary only the status code
     * and the text.
     */
    private fun error(code: Int, body: String): Response<EmptyResponse> =
        Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body))

    @Test
    fun jsonErrorBodyBecomesTheApiError() {
        val recorder = Recorder()
        recorder.onNext(error(422, """{"code": 422, "message": "Email already taken"}"""))
        assertEquals(1, recorder.failures)
        assertEquals(1, recorder.errors.size)
        assertEquals("Email already taken", recorder.errors[0].message)
        assertEquals(422, recorder.errors[0].code)
        assertTrue(recorder.errors[0].errorResponse != null)
        // The body is still readable after the message has been taken from it.
        assertEquals("""{"code": 422, "message": "Email already taken"}""", recorder.errors[0].errorResponse!!.string())
        assertEquals(0, recorder.successes)
    }

    @Test
    fun nonJsonBodyKeepsTheHttpCodeAndRawText() {
        val recorder = Recorder()
        // The body is not JSON, so the message is the whole body text and the code is the HTTP
        // status.
        recorder.onNext(error(500, "Internal failure"))
        assertEquals(1, recorder.errors.size)
        assertEquals(500, recorder.errors[0].code)
        assertEquals("Internal failure", recorder.errors[0].message)
    }

    @Test
    fun unauthorizedKeepsTheRawBody() {
        val recorder = Recorder()
        // A 401 body is not parsed: the message is the raw JSON text, not the value of its message
        // field.
        recorder.onNext(error(401, """{"message": "Unauthenticated."}"""))
        assertEquals(1, recorder.errors.size)
        assertEquals(401, recorder.errors[0].code)
        assertEquals("""{"message": "Unauthenticated."}""", recorder.errors[0].message)
        assertEquals("""{"message": "Unauthenticated."}""", recorder.errors[0].errorResponse!!.string())
    }

    @Test
    fun arrayBodyGivesNoApiError() {
        val recorder = Recorder()
        // A JSON array is not an error object: onFailure still runs, but no APIError is produced.
        recorder.onNext(error(400, """["bad"]"""))
        assertEquals(1, recorder.failures)
        assertTrue(recorder.errors.isEmpty())
    }

    @Test
    fun streamErrorIsCode600WithItsMessage() {
        val recorder = Recorder()
        // A stream error has no HTTP status, so the code is 600 and the message is the exception's
        // own.
        recorder.onError(IOException("timeout"))
        assertEquals(1, recorder.failures)
        assertEquals(600, recorder.errors[0].code)
        assertEquals("timeout", recorder.errors[0].message)
    }

    @Test
    fun bodilessSuccessCallsOnSuccessOnly() {
        val recorder = Recorder()
        // A 200 with a null body counts as success, not as failure.
        recorder.onNext(Response.success<EmptyResponse>(null))
        assertEquals(1, recorder.successes)
        assertEquals(0, recorder.failures)
        assertNull(recorder.errors.firstOrNull())
    }
}

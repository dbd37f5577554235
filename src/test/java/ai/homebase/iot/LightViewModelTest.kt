/*
 * Runs LightViewModel against the Loopback server for one light and one admin, checking the
 * requests each action sends and the light state published after each answer. Turning on posts to
 * the on endpoint and, for a dim light, follows with a colour request. The intensity slider turns
 * the light off at zero and otherwise only remembers its value. Picking a colour sends hue,
 * saturation and brightness together with that remembered intensity. The Light passed in is
 * updated in place, so tests read light.properties directly once the main looper has run.
 */
package ai.homebase.iot

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Light
import ai.homebase.iot.light.LightViewModel
import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The light screen: on, off and colour/brightness requests that LightViewModel sends for
 * an admin, and the light state it publishes once the server answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IotTestApp::class)
class LightViewModelTest {
    private lateinit var server: Loopback
    private val results = ArrayList<ApiResult>()

    @Before
    fun start() {
        server = Loopback()
    }

    @After
    fun stop() = server.stop()

    /**
     * The admin identity that requests carry as access_token and admin_id; the first test checks
     * that no tenant_id is sent.
     */
    private val admin = Gson().fromJson("""{"id":7}""", Admin::class.java).apply { accessToken = "tok" }

    /**
     * Hue 120 and saturation 0.5 let the tests see whether a colour request or answer changed
     * them; power and intensity vary per test.
     */
    private fun light(power: Int, intensity: Int) = Gson().fromJson(
        """{"id":"l-1","name":"Lamp","properties":{"brightness":1,"bulbType":"lifx","dim":0,"hue":120,
           "intensity":$intensity,"kelvin":2700,"name":"Lamp","online_status":"online","power":$power,
           "saturation":0.5,"dimmable":true}}""",
        Light::class.java
    )

    private fun lightViewModel(light: Light) =
        LightViewModel(RuntimeEnvironment.getApplication(), light, admin)

    private fun body(call: Loopback.Call) = JsonParser.parseString(call.body).asJsonObject

    @Test
    fun turningOnSendsTheAdminsRequestAndPublishesTheLightOn() {
        val light = light(power = 0, intensity = 50)
        val vm = lightViewModel(light)
        // Replies are keyed by path, so each endpoint a test expects to hit must be registered
        // before the action.
        server.reply("light/l-1/on", 200, """{"id":"l-1","message":{"power":"on"}}""")

        vm.onLightOnSelected { results.add(it) }

        val call = server.takeCall()
        assertEquals("POST /api/light/l-1/on", "${call.method} ${call.path}")
        assertEquals("tok", body(call)["access_token"].asString)
        assertEquals(7, body(call)["admin_id"].asInt)
        assertFalse(body(call).has("tenant_id"))
        Loopback.awaitMain { results.lastOrNull() is ApiResult.Success<*> }
        // Once the answer says on, the callback gets Success(true), the published light is on and
        // its power becomes 100.
        assertEquals(ApiResult.Success(true), results.last())
        assertTrue(vm.light.value!!.isOn)
        assertEquals(100, light.properties.power)
        // At 50 % nothing else is sent.
        server.assertNoCall()
    }

    @Test
    fun turningOnADimmedLightAlsoRaisesItsIntensityTo80() {
        // Intensity 5 counts as dimmed where 50 in the first test did not, so turning on also
        // sends a colour request that raises it to 80.
        val light = light(power = 0, intensity = 5)
        val vm = lightViewModel(light)
        server.reply("light/l-1/on", 200, """{"id":"l-1","message":{"power":"on"}}""")
        server.reply("light/l-1/color", 200, """{"id":"l-1","message":{"color":"ok"}}""")

        vm.onLightOnSelected()

        assertEquals("/api/light/l-1/on", server.takeCall().path)
        val color = server.takeCall()
        assertEquals("/api/light/l-1/color", color.path)
        // The colour request sets intensity 80 and keeps the light's hue of 120.
        assertEquals(80, body(color)["intensity"].asInt)
        assertEquals(120, body(color)["hue"].asInt)
        Loopback.awaitMain { light.properties.intensity == 80 }
        assertEquals(80, light.properties.intensity)
    }

    @Test
    fun sliderAtZeroTurnsTheLightOffAndAnOffAnswerIsApplied() {
        val light = light(power = 100, intensity = 60)
        val vm = lightViewModel(light)
        server.reply("light/l-1/off", 200, """{"id":"l-1","message":{"power":"off"}}""")

        // Zero on the slider posts to the off endpoint instead of sending an intensity.
        vm.onLightIntensityChange(0)

        assertEquals("/api/light/l-1/off", server.takeCall().path)
        Loopback.awaitMain { light.properties.power == 0 }
        assertFalse(vm.light.value!!.isOn)
    }

    @Test
    fun aPickedColourIsSentAsHueSaturationBrightnessWithTheSliderIntensity() {
        val light = light(power = 100, intensity = 60)
        val vm = lightViewModel(light)
        server.reply("light/l-1/color", 200, """{"id":"l-1","message":{"color":"ok"}}""")

        vm.onLightIntensityChange(30) // the light is on: only remembered for the next colour
        server.assertNoCall()
        // Color.BLUE in HSV is hue 240, saturation 1 and value 1; the request carries the value as
        // brightness 100 and the intensity as 30, the slider's last value.
        vm.onSetLightColor(Color.BLUE)

        val call = server.takeCall()
        assertEquals("/api/light/l-1/color", call.path)
        assertEquals(240, body(call)["hue"].asInt)
        assertEquals(1.0f, body(call)["saturation"].asFloat, 0.001f)
        assertEquals(100, body(call)["brightness"].asInt)
        assertEquals(30, body(call)["intensity"].asInt)
        Loopback.awaitMain { light.properties.intensity == 30 }
        assertEquals(240, light.properties.hue)
        assertEquals(1.0f, light.properties.saturation, 0.001f)
    }

    @Test
    fun aRefusedColourLeavesTheLightAsItWas() {
        val light = light(power = 100, intensity = 60)
        val vm = lightViewModel(light)
        server.reply("light/l-1/color", 422, """{"message":"bulb unreachable"}""")

        vm.onSetLightColor(Color.BLUE)

        server.takeCall()
        // Runs the main looper for 300 ms with no exit condition, giving any reply handling time
        // to change the light.
        Loopback.awaitMain(300) { false }
        // Hue 120 and intensity 60 are the starting values, so the 422 changed nothing.
        assertEquals(120, light.properties.hue)
        assertEquals(60, light.properties.intensity)
    }
}

/*
 * Runs ClimateVM against the Loopback server for mode, goal temperature and fan speed. For each,
 * it checks the request path and JSON body that are posted and how the AirConditioner changes
 * afterwards. A test registers a reply for a path before acting, takes the request the server
 * received, then runs the main looper with awaitMain until the callback reports, because replies
 * are delivered on the main thread. Every callback adds to one results list, so its first and last
 * entries show InProgress followed by Success or Failure.
 */
package ai.homebase.iot

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.model.AirConditioner
import ai.homebase.common.model.User
import ai.homebase.iot.climate.ClimateVM
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The climate screen's steps: a mode, a goal temperature for the mode in force and a fan
 * speed each go to their own endpoint with the signed-in user's id, and the device takes the
 * values the server answers with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IotTestApp::class)
class ClimateVMTest {
    /**
     * A fresh server per test, so reply paths set in one test never answer another.
     */
    private lateinit var server: Loopback
    private val results = ArrayList<ApiResult>()

    @Before
    fun start() {
        server = Loopback()
    }

    @After
    fun stop() = server.stop()

    /**
     * Starts from heat goal 68, cool goal 76 and fan low, so a test can see which of these an
     * answer changes.
     */
    private fun airConditioner(mode: String) = Gson().fromJson(
        """{"id":"ac-1","name":"Hall","properties":{"mode":"$mode","heatTemperature":68,"coolTemperature":76,
           "temperature":71,"humidity":40,"fan":"low","units":"fahrenheit"}}""",
        AirConditioner::class.java
    )

    /**
     * 42 is both user_id and the nested user's id, so the tenant_id assertion holds whichever
     * field the view model reads.
     */
    private val user = Gson().fromJson("""{"id":"u-1","user_id":42,"user":{"id":42}}""", User::class.java)

    private fun climateVM(device: AirConditioner) = ClimateVM().apply { init(device, user) }

    /**
     * Builds a server answer in which the device's new state sits under message.
     */
    private fun message(mode: String, heat: Int, cool: Int, fan: String) =
        """{"id":"ac-1","message":{"mode":"$mode","heatTemperature":$heat,"coolTemperature":$cool,"fan":"$fan"}}"""

    private fun body(call: Loopback.Call) = JsonParser.parseString(call.body).asJsonObject

    @Test
    fun modeIsPostedAndTheAnsweredModeIsApplied() {
        val device = airConditioner("off")
        val vm = climateVM(device)
        server.reply("thermostat/ac-1/mode", 200, message("heat", 68, 76, "low"))

        vm.updateMode(ClimateMode.Heat) { results.add(it) }

        val call = server.takeCall()
        assertEquals("POST /api/thermostat/ac-1/mode", "${call.method} ${call.path}")
        assertEquals("heat", body(call)["mode"].asString)
        assertEquals(42, body(call)["tenant_id"].asInt)
        Loopback.awaitMain { results.lastOrNull() is ApiResult.Success<*> }
        // InProgress is reported before the answer arrives, ahead of Success.
        assertEquals(ApiResult.InProgress, results.first())
        assertEquals(ClimateMode.Heat, device.getMode())
        // The view model publishes the same device object it was given, changed in place by the
        // answer.
        assertSame(device, vm.deviceState.value)
    }

    @Test
    fun goalTemperatureGoesToTheGoalOfTheModeInForce() {
        val heating = airConditioner("heat")
        val vm = climateVM(heating)
        server.reply("thermostat/ac-1/goal/heat", 200, message("heat", 70, 76, "low"))

        vm.updateTemperature(70) { results.add(it) }

        val call = server.takeCall()
        assertEquals("/api/thermostat/ac-1/goal/heat", call.path)
        assertEquals(70, body(call)["temperature"].asInt)
        Loopback.awaitMain { results.lastOrNull() is ApiResult.Success<*> }
        // Only the heat goal moves, to 70; the cool goal keeps its 76.
        assertEquals(70, heating.getHeatTemperatureGoal())
        assertEquals(76, heating.getCoolTemperatureGoal())

        // An explicit mode wins over the device's: Cool sends the cool goal.
        server.reply("thermostat/ac-1/goal/cool", 200, message("cool", 70, 74, "low"))
        vm.updateTemperature(74, ClimateMode.Cool) { results.add(it) }
        assertEquals("/api/thermostat/ac-1/goal/cool", server.takeCall().path)
        // Waits on the device itself, because the second callback's result is not asserted.
        Loopback.awaitMain { heating.getCoolTemperatureGoal() == 74 }
        assertEquals(74, heating.getCoolTemperatureGoal())
    }

    @Test
    fun noGoalIsSentWhenTheDeviceIsOffOrAuto() {
        // Off comes from the device and Auto from the explicit mode; in neither case is a request
        // made or the callback called, not even with InProgress.
        val vm = climateVM(airConditioner("off"))
        vm.updateTemperature(72) { results.add(it) }
        vm.updateTemperature(72, ClimateMode.Auto) { results.add(it) }

        server.assertNoCall()
        assertTrue(results.isEmpty())
    }

    @Test
    fun fanSpeedIsPostedAndKeptOnlyWhenTheServerAccepts() {
        val device = airConditioner("cool")
        val vm = climateVM(device)
        server.reply("ac/ac-1/fanspeed", 200, message("cool", 68, 76, "high"))

        vm.updateFanSpeed(ClimateFanSpeed.High) { results.add(it) }

        val call = server.takeCall()
        assertEquals("/api/ac/ac-1/fanspeed", call.path)
        assertEquals("high", body(call)["fan"].asString)
        Loopback.awaitMain { results.lastOrNull() is ApiResult.Success<*> }
        assertEquals(ClimateFanSpeed.High, device.getFanSpeed())

        server.reply("ac/ac-1/fanspeed", 500, """{"message":"device offline"}""")
        vm.updateFanSpeed(ClimateFanSpeed.Low) { results.add(it) }
        server.takeCall()
        // Failure is a single object, so equality is enough to recognise it.
        Loopback.awaitMain { results.lastOrNull() == ApiResult.Failure }
        assertEquals(ApiResult.Failure, results.last())
        // The refused change leaves the fan at High, the last value the server accepted.
        assertEquals(ClimateFanSpeed.High, device.getFanSpeed())
    }
}

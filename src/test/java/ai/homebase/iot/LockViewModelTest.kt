/*
 * Builds LockViewModel from Lock, Admin and ApplicationConfiguration objects made with Gson, then
 * checks the state each engage path publishes. The startBrivoTask path sends a request to the
 * Loopback server, and its outcome arrives on the main thread. The startSchlageTask path is
 * checked right after the call, because its serial and credential checks publish an error state at
 * once without any request.
 */
package ai.homebase.iot

import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Lock
import ai.homebase.iot.lock.vm.BaseLockVM
import ai.homebase.iot.lock.vm.LockViewModel
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import telmetia.schlage.ble.enums.TelmetiaSequence

/**
 * The engage outcome of the lock view model: a cloud unlock the server answers with an
 * error code is a failure; a Schlage engage without a serial number or without Telmetia
 * credentials stops with its own error before any Bluetooth work.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IotTestApp::class)
class LockViewModelTest {
    private lateinit var server: Loopback

    @Before
    fun start() {
        server = Loopback()
    }

    @After
    fun stop() = server.stop()

    private val admin = Gson().fromJson("""{"id":7}""", Admin::class.java)
    /**
     * An empty configuration holds no Telmetia credentials, which the second lock in the
     * startSchlageTask test runs into.
     */
    private val appConfig = Gson().fromJson("{}", ApplicationConfiguration::class.java)

    /**
     * serial_number.value is added only when a serial is given, so a null serial leaves the field
     * out entirely.
     */
    private fun lock(label: String, serial: String?) = Gson().fromJson(
        """{"id":"k-1","name":"Front door","label":"$label"${if (serial == null) "" else ",\"serial_number\":{\"value\":\"$serial\"}"}}""",
        Lock::class.java
    )

    private fun lockViewModel(lock: Lock) =
        LockViewModel(RuntimeEnvironment.getApplication(), lock, admin, appConfig)

    @Test
    fun anUnlockAnsweredWithAnErrorCodeIsAFailure() {
        val vm = lockViewModel(lock("Brivo", null))
        server.reply("lock/k-1/unlock", 503, """{"message":"Lock offline","code":503}""")

        vm.startBrivoTask()

        server.takeCall()
        // The state stays null until the answer is handled on the main thread.
        Loopback.awaitMain { vm.brivoState.value != null }
        // States are single objects, so they are compared by identity.
        assertSame(BaseLockVM.BrivoState.Failure, vm.brivoState.value)
    }

    @Test
    fun aSchlageEngageStopsWithoutASerialNumberOrTelmetiaUser() {
        val noSerial = lockViewModel(lock("telmetia-lock", null))
        // Checked without running the looper: the missing serial is reported during the call
        // itself.
        noSerial.startSchlageTask(TelmetiaSequence.AuthEngageConfig)
        assertSame(BaseLockVM.SchlageState.ErrorInvalidSerialNumber, noSerial.schlageState.value)

        val noCredentials = lockViewModel(lock("telmetia-lock", "0123456789AB"))
        noCredentials.startSchlageTask(TelmetiaSequence.AuthEngageConfig)
        assertSame(BaseLockVM.SchlageState.ErrorTelmetiaUserMissing, noCredentials.schlageState.value)

        // Neither startSchlageTask attempt sent a request, and the startBrivoTask state was never
        // set.
        server.assertNoCall()
        assertNull(noCredentials.brivoState.value)
    }
}

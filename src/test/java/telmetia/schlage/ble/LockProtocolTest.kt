/*
 * Exercises SchlageController with a StandInLock as its bleClient, and also checks CRC16 and
 * ByteService. Before each test, RxJava's io work runs at once on the calling thread. Computation
 * work waits on the time TestScheduler until a test advances it. New-thread work goes to network,
 * which is never advanced, so requests to the lock service never complete. The tests therefore
 * alternate advancing time and idling the main looper to move the controller's task queue forward.
 * Each ends with clearTasks so no sequence is left running.
 */
package telmetia.schlage.ble

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import lock.StandInLock
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.model.SchlageLock
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.services.ByteService
import telmetia.schlage.ble.services.Services
import telmetia.schlage.ble.tools.CRC16

/**
 * The rules the engage and database-transfer jobs rest on: the order of each sequence's tasks, the
 * CRC written after a message, and the hex that ByteService makes.
 */
@RunWith(RobolectricTestRunner::class)
class LockProtocolTest {
    /**
     * The same serial is given to the controller's SchlageLock and to each StandInLock, which lets
     * the controller find that lock.
     */
    private val serial = byteArrayOf(0x01, 0x23, 0x45, 0x67, 0x89.toByte(), 0xAB.toByte())
    private val time = TestScheduler()
    // The lock service is not reached: its calls wait on a scheduler that never runs.
    private val network = TestScheduler()

    @Before
    fun schedulers() {
        // trampoline runs io work synchronously, so it finishes within the call that schedules it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { time }
        RxJavaPlugins.setNewThreadSchedulerHandler { network }
    }

    @After
    fun resetSchedulers() {
        // Restores RxJava's default schedulers so these handlers do not reach other tests.
        RxJavaPlugins.reset()
    }

    private fun controller() =
        SchlageController(RuntimeEnvironment.getApplication(), SchlageLock(serial, "lock-1"), RestClientData("http://localhost/", "user", "token"))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun `each sequence runs its tasks in order, and Custom must go through startTasks`() {
        val expected = mapOf(
            TelmetiaSequence.AuthEngageConfig to listOf("ConnectTask", "AuthenticateTask", "LockConfigTask", "EngageTask"),
            TelmetiaSequence.AuthDatabaseTransferWithConfig to listOf("ConnectTask", "AuthenticateTask", "DatabaseTransferTask", "LockConfigTask"),
            TelmetiaSequence.AuthDatabaseTransferUpdateWithConfig to listOf("ConnectTask", "AuthenticateTask", "DatabaseTransferUpdateTask", "LockConfigTask"),
            TelmetiaSequence.ScanAllDevices to listOf("ScanAllTask"),
        )
        for ((sequence, tasks) in expected) {
            val controller = controller()
            // The lock must be set as bleClient before startSequence.
            controller.bleClient = StandInLock(serial)
            controller.startSequence(sequence)

            // A PriorityBlockingQueue's iterator is not ordered. Its contents are therefore copied
            // into a new queue and polled, which gives the task order without draining the
            // controller's queue.
            val queue = PriorityBlockingQueue(controller.taskQueue)
            // The sequence name labels any failure.
            assertEquals(sequence.name, tasks, generateSequence { queue.poll() }.map { it.javaClass.simpleName }.toList())
            controller.clearTasks()
        }
        // startSequence refuses Custom with HbSchlageException, as its tasks must come through
        // startTasks.
        assertThrows(HbSchlageException::class.java) { controller().startSequence(TelmetiaSequence.Custom) }
    }

    @Test
    fun `a message written in packets ends with the CRC16 of the whole message, which the lock checks`() {
        val lock = StandInLock(serial)
        val acks = mutableListOf<Byte>()
        val statuses = mutableListOf<TaskStatus>()
        val controller = controller()
        controller.bleClient = lock
        controller.setNotificationListener(object : Callbacks.BleNotificationListener {
            override fun onRxAckNakIndication(message: ByteArray) {
                // Each ack or nak indication must be exactly one byte. The later checks show that
                // 1 marks a message accepted and 0 a message refused.
                acks.add(message.single())
            }
        }).setTaskStatusListener(object : Callbacks.TaskStatusListener {
            override var sessionId: String? = null
            override fun onTaskStatusUpdated(status: TaskStatus, sessionId: String?) {
                statuses.add(status)
            }
        })

        // The first step of the engage job: find the lock by its serial and connect; the lock then
        // sends its challenge, which Authenticate takes to the lock service.
        controller.startSequence(TelmetiaSequence.AuthEngageConfig)
        // Advancing 500 ms runs whatever the search and connect steps scheduled on the computation
        // scheduler within that time. Idling then delivers the callbacks posted to the main
        // thread.
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        assertTrue(controller.isConnected)
        // The statuses stop at Authenticating, because the lock service request waits on network.
        assertEquals(listOf(TaskStatus.Searching, TaskStatus.Connecting, TaskStatus.ConnectSuccess, TaskStatus.Authenticating), statuses)

        // 45 bytes go out as packets of 20, 20 and 8 (each led by a sequence byte), then the CRC.
        val message = ByteArray(45) { (it * 7).toByte() }
        // The length, 45, is written in two bytes before the data is sent in packets.
        controller.manualService.write(Services.Data.RxLength, byteArrayOf(0, 45))
        controller.manualService.sendSegmentedRxData(message)
        idle()
        // A single ack with value 1 comes back for the whole message, not one per packet.
        assertEquals(listOf<Byte>(1), acks)
        // The lock reassembled exactly the 45 bytes that were sent.
        assertArrayEquals(message, lock.messages.single())
        // The lock took it as the answer to its challenge and replied with its extended serial, so
        // the sequence goes on to its next task.
        assertTrue(controller.isAuthenticated)
        assertEquals(listOf(TaskStatus.AuthenticateSuccess, TaskStatus.RetrieveLockConfig), statuses.takeLast(2))

        // A short message goes out in one packet; a wrong CRC is refused.
        controller.manualService.write(Services.Data.RxLength, byteArrayOf(0, 3))
        // The second argument gives the CRC as 0, 0, which does not match these bytes. The lock
        // therefore answers 0 and keeps no new message.
        controller.manualService.sendSegmentedRxData(byteArrayOf(1, 2, 3), byteArrayOf(0, 0))
        idle()
        assertEquals(listOf<Byte>(1, 0), acks)
        assertEquals(1, lock.messages.size)

        // The CRC16 of the ASCII digits 1 to 9 is pinned to 0x29, 0xB1, in that byte order.
        assertArrayEquals(byteArrayOf(0x29, 0xB1.toByte()), CRC16.crc("123456789".toByteArray()))
        controller.clearTasks()
    }

    @Test
    fun `on a connection already authenticated, Connect and Authenticate pass at once and no timeout fails them later`() {
        val statuses = mutableListOf<TaskStatus>()
        val controller = controller()
        controller.bleClient = StandInLock(serial)
        controller.setTaskStatusListener(object : Callbacks.TaskStatusListener {
            override var sessionId: String? = null
            override fun onTaskStatusUpdated(status: TaskStatus, sessionId: String?) {
                statuses.add(status)
            }
        })
        // Marking the device as authenticated before the sequence starts lets Connect and
        // Authenticate pass without any exchange.
        controller.deviceInfo.isAuthenticated = true
        controller.startSequence(TelmetiaSequence.AuthEngageConfig)
        idle()
        // Advancing 21 seconds fires every computation-scheduled delay due in that span. Any
        // timeout left pending by those two tasks would therefore report its failure here.
        time.advanceTimeBy(21, TimeUnit.SECONDS)
        idle()
        // The collected statuses are printed if the check fails.
        assertTrue(statuses.toString(), TaskStatus.AuthenticatingFailure !in statuses && TaskStatus.ConnectFailure !in statuses)
        controller.clearTasks()
    }

    @Test
    fun `ByteService writes two uppercase hex digits per byte`() {
        val bytes = byteArrayOf(0xAC.toByte(), 0xED.toByte(), 0x01)
        // Two uppercase hex digits per byte with no separator. The formatted form puts one space
        // between bytes and none at either end.
        assertEquals("ACED01", ByteService.hexToString(bytes))
        assertEquals("AC ED 01", ByteService.hexToFormattedString(bytes))
        // An empty array yields no text.
        assertEquals("", ByteService.hexToFormattedString(ByteArray(0)))
    }
}

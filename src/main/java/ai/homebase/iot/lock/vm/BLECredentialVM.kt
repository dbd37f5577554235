/*
 * Runs a Bluetooth engage of a lock through MobileAccessService and records its progress as text
 * in messages. accessDevice first looks for a matching device among those already found by earlier
 * scans. If none matches, it scans for the lock by serial number. Otherwise it engages the cached
 * device directly. Both paths report through the same engageListener. The listener sets the final
 * task state, then passes the collected messages to the logger and clears them.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.Tools.Logger
import ai.homebase.common.extensions.toHexString
import ai.homebase.common.model.Lock

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.model.SchlageLock
import telmetia.schlage.ble.services.MobileAccessService

import android.app.Application
import android.util.Base64

import com.telmetia.accesssdk.actions.AlPlatinumDevice
import com.telmetia.accesssdk.models.AlPayload
import com.google.gson.Gson

class BLECredentialVM(app: Application, lock: Lock?): BaseLockVM(app, lock) {
    /**
     * Grows only through plus, which swaps in a new set, and nothing here ever empties it, so
     * devices from earlier scans stay available to getDevice.
     */
    var devices: Set<AlPlatinumDevice> = setOf()
    /**
     * Messages build up across the whole engage attempt and are cleared only when the listener
     * reports success or failure.
     */
    var messages: ArrayList<String> = ArrayList()

    private val engageListener = object : MobileAccessService.DeviceEngageListener {
        override fun onSuccess() {
            isEngageComplete = true
            schlageState.value = SchlageState.TaskUpdate(TaskStatus.EngageSuccess)
            messages.add("Engage Success")
            uploadSessionData()
        }

        override fun onUpdate(message: String) {
            messages.add(message)
        }

        override fun onError(throwable: Throwable) {
            isEngageComplete = true
            schlageState.value = SchlageState.TaskUpdate(TaskStatus.EngageFailure)
            throwable.message?.let { messages.add(it) }
            // The stack trace is stored as Gson JSON text so it can go into the same string log as
            // the other messages.
            messages.add(Gson().toJson(throwable.stackTrace, Array<java.lang.StackTraceElement>::class.java))
            uploadSessionData()
        }
    }

    fun scanForBleCredentialEnabledDevices(scanTime: Int = 10){
        // The callback may add several devices during the scan window. Each one is merged into
        // devices.
        MobileAccessService.searchPlatinumDevices(scanTime) {
            devices = devices.plus(it)
        }
    }

    fun accessDevice(lock:Lock, payload: AlPayload, scanTime: Int = 10) {
        schlageState.value = SchlageState.TaskUpdate(TaskStatus.Engaging)
        startMessageRotation()
        // A hit skips the scan entirely. A miss leaves the scan to find the device, and that path
        // does not assign this.lock.
        getDevice(lock).let {
            if(it == null) {
                messages.add("Scanning for device")
                scanForSpecificDevice(lock, payload, scanTime, engageListener)
            } else {
                this.lock = lock
                access(it, payload)
            }
        }
    }

    private fun access(device: AlPlatinumDevice, payload: AlPayload) {
        messages.add("Engaging Device :: BLE Credential")
        MobileAccessService.gainAccess(payload, device, engageListener)
    }

    private fun scanForSpecificDevice(
        lock: Lock,
        payload: AlPayload,
        scanTime: Int,
        listener: MobileAccessService.DeviceEngageListener
    ) {
        // The serial text is turned into bytes with Kotlin's default UTF-8 encoding. A missing
        // serial means no scan and no listener callback, so the state goes straight from Engaging
        // to the serial error.
        val serialNumber = lock.serialNumber?.value?.toByteArray()
        if (serialNumber != null) {
            val schlageLock = SchlageLock(serialNumber, lock.id)
            MobileAccessService.searchPlatinumDevice(schlageLock, payload, scanTime, listener) {
                devices = devices.plus(it)
            }
        } else {
            schlageState.value = SchlageState.ErrorInvalidSerialNumber
        }
    }

    /**
     * Each message is written through Logger.error, whatever its severity, and the list is then
     * emptied for the next attempt.
     */
    private fun uploadSessionData() {
        messages.forEach { Logger.error(it) }
        messages.clear()
    }

    private fun getDevice(lock: Lock): AlPlatinumDevice? {
        lock.serialNumber?.value?.let { serialNumber ->
            devices.forEach {
                // Device serials arrive as Base64. They are decoded and rendered as hex, and the
                // lock's serial only has to appear somewhere inside that text, so the first device
                // in iteration order that contains it wins.
                val sn = Base64.decode(it.currentDevice.serialNumber, Base64.NO_WRAP).toHexString()
                if (sn.contains(serialNumber)) {
                    return it
                }
            }
        }
        return null
    }
}

/*
 * Holds a flat device list, usually built by toDevices from hubs, and answers category queries
 * over it. Each get method filters the list and sorts it by name, and each has method re-runs the
 * matching get.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.DeviceType

class HubController(
        var devices:List<Device>
) {
    companion object {
        fun toDevices(hubs: List<Hub>) : List<Device>{
            val devices = arrayListOf<Device>()
            hubs.forEach {
                // No de-duplication happens, so an equal device found in two hubs appears twice.
                devices.addAll(it.devices)
            }
            return devices
        }
    }
    fun getAppliances(): List<Device>{
        // Appliances are chosen by type id through DeviceType.isAppliance, whereas locks and
        // lights are chosen by class.
        return devices.filter { DeviceType.isAppliance(it.deviceTypeId) }.sortedBy { it.name }
    }

    fun getLocks(): List<Device> {
        return devices.filter { it is Lock }.sortedBy { it.name }
    }

    fun getLights(): List<Device> {
        return devices.filter { it is Light }.sortedBy { it.name }.sortedBy { it.name }
    }

    // Device type id 2 marks climate devices
    fun getClimates(): List<Device>{
        return devices.filter { it.deviceTypeId == 2 }.sortedBy { it.name }
    }

    fun getSharedDevices(): List<Device>{
        // Unlike the other getters, this one keeps the list's order and does not sort.
        return devices.filter { it.isShared() }
    }

    fun hasLights(): Boolean {
        return getLights().isNotEmpty()
    }

    fun hasLocks(): Boolean {
        return getLocks().isNotEmpty()
    }

    fun hasThermostats(): Boolean {
        return getClimates().isNotEmpty()
    }

    fun hasAppliances(): Boolean {
        return getAppliances().isNotEmpty()
    }


}

/*
 * Derives a device's display location from its first hub.
 */
@file:JvmName("DeviceKt")

package ai.homebase.common.model

val Device.spaceName: String?
    get() {
        val hub = hubs?.firstOrNull()
        return hub?.unit?.unitNumber ?: hub?.space?.spaceName
    }

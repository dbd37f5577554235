package ai.homebase.admin.ui.main

import ai.homebase.common.model.Device

/**
 * The devices of the current building: shared ones (building) and those of its units (unit), with
 * the number of them that need a database sync.
 */
data class BuildingDevices(
    var building: List<Device>? = null,
    var unit: List<Device>? = null,
    val requiresSyncCount: Int = 0
)

/*
 * Resolves an admin's current building from the building id saved in user preferences.
 */
package ai.homebase.common.services

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HomebaseUserPreferences
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Building

object AdminService {
    val userPreferences: HomebaseUserPreferences = ApplicationProxy.application.userPreferences
    fun getCurrentBuilding(admin: Admin): Building? {
        val currentBuilding = userPreferences.currentBuilding
        // If the stored id matches none of the admin's buildings, the first building is used; the
        // result is null only when the admin has no buildings.
        return admin.getBuildings().find { it.id == currentBuilding } ?: admin.getBuildings().firstOrNull()
    }
}

/*
 * Admin role holding an optional list of buildings and a selected building id, where a missing
 * list is treated as empty.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

class Admin(
    @SerializedName("building") var buildingId: Int? = null,
    @SerializedName("job_title") var jobTitle: String,
    @SerializedName("portfolio_id") var portfolioId: Int,
    @SerializedName("role_id") var roleId: Int,
    @SerializedName("super_admin") var superAdmin: SuperAdmin,
    @SerializedName("username") var username: String
) : UserRole() {
    @SerializedName("buildings")
    var buildingList: List<Building>? = null

    fun getBuildings(): List<Building> {
        return buildingList.orEmpty()
    }

    /**
     * Mutates state on read: with buildings 3 and 7 and buildingId null, buildingId becomes 3 and
     * building 3 is returned; an id matching no listed building yields null.
     */
    fun getCurrentBuilding(): Building? {
        if (buildingId == null && getBuildings().isNotEmpty()) {
            buildingId = getBuildings().first().id
        }
        return getBuildings().firstOrNull { it.id == buildingId }
    }

    fun setCurrentBuilding(building: Int?) {
        // An id matching no building keeps the previous selection.
        buildingId = getBuildings().firstOrNull { it.id == building }?.id ?: buildingId
    }

}

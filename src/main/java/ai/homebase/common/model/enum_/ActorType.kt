/*
 * Maps actor strings onto three roles, both when Gson parses JSON, through each constant's value
 * and alternate names, and when code calls fromString.
 */
package ai.homebase.common.model.enum_

import com.google.gson.annotations.SerializedName

enum class ActorType {
    @SerializedName(value = "Resident", alternate = ["resident", ActorableTypes.Tenant])
    Resident,

    @SerializedName(value = "Admin", alternate = ["admin", ActorableTypes.Admin])
    Admin,

    @SerializedName(value = "Staff", alternate = ["staff"])
    Staff;

    companion object {
        /**
         * Matches model class names and UserType values; any other string, "Staff" included,
         * yields Resident.
         */
        fun fromString(value: String): ActorType {
            return when(value) {
                ActorableTypes.Tenant -> Resident
                ActorableTypes.Admin -> Admin
                UserType.Tenant.value -> Resident
                UserType.Admin.value -> Admin
                else -> Resident
            }
        }
    }
}

package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

/**
 * ArchivedStaffWrapper
 *
 * ArchivedStaff response wrapper
 *
 * @property archivedBy: The user who archived the staff
 * @property staff: The staff that was archived
 */
data class ArchivedStaffWrapper(
        @SerializedName("user_archived_by") val archivedBy: StaffUserProxy,
        @SerializedName("user") val staff: StaffUserProxy)

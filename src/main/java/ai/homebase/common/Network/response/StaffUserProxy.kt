/*
 * Gson-mapped pairing of a staff user with the time it was archived, null when not archived.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.model.SimpleStaff

import com.google.gson.annotations.SerializedName

data class StaffUserProxy(
		@SerializedName("user") val user: SimpleStaff,
		@SerializedName("archived_at") val archivedAt: String?
)

/*
 * Hub kinds, read by Gson from backslash-separated model class names.
 */
package ai.homebase.common.enums

import com.google.gson.annotations.SerializedName

enum class HubType {
    @SerializedName("App\\Models\\Unit")
    Unit,
    @SerializedName("App\\Models\\Space")
    Space
}

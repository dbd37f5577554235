/*
 * Holds the cluster and app key values that Gson reads from a JSON response.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class ChannelsData(
    @SerializedName("cluster")
    val cluster: String,
    @SerializedName("app_key")
    val appKey: String,
)

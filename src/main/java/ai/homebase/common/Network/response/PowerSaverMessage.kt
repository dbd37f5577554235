/*
 * Power saver flag mapped by Gson, where the JSON key powerSave fills powerSaver.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class PowerSaverMessage(
    @SerializedName("powerSave") val powerSaver: Boolean
)

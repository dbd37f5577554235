/*
 * Fan speeds for climate control, where each constant's lowercase value matches its Gson JSON
 * name. Both companion lookups lowercase the input before matching it against those values.
 */
package ai.homebase.common.enums

import com.google.gson.annotations.SerializedName

enum class ClimateFanSpeed(val value: String) {
    @SerializedName("auto")
    Auto("auto"),
    @SerializedName("power")
    Power("power"),
    @SerializedName("high")
    High("high"),
    @SerializedName("medium")
    Medium("medium"),
    @SerializedName("low")
    Low("low"),
    @SerializedName("slow")
    Slow("slow");

    companion object {
        /**
         * Returns the constant name, so "HIGH" gives "High"; null or unmatched input gives null.
         */
        fun getFanSpeedName(speed: String?): String? {
            return when (speed?.lowercase()) {
                Auto.value -> Auto.name
                Power.value -> Power.name
                High.value -> High.name
                Medium.value -> Medium.name
                Low.value -> Low.name
                Slow.value -> Slow.name
                else -> null
            }
        }

        /**
         * Null or unmatched input falls back to Slow, so "turbo" yields Slow.
         */
        fun getFanSpeed(speed: String?): ClimateFanSpeed {
            return when (speed?.lowercase()) {
                Auto.value -> Auto
                Power.value -> Power
                High.value -> High
                Medium.value -> Medium
                Low.value -> Low
                else -> Slow
            }
        }
    }
}

/*
 * Climate operating modes with their JSON strings; UNKNOWN has no Gson name and catches unmatched
 * text.
 */
package ai.homebase.common.enums

import com.google.gson.annotations.SerializedName

enum class ClimateMode(val value: String) {
    @SerializedName("off")
    Off("off"),
    @SerializedName("heat")
    Heat("heat"),
    @SerializedName("cool")
    Cool("cool"),
    @SerializedName("auto")
    Auto("auto"),
    UNKNOWN("");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Heat" maps to UNKNOWN.
         */
        fun getModeFromString(mode: String) = when(mode){
            Heat.value -> Heat
            Cool.value -> Cool
            Off.value -> Off
            Auto.value -> Auto
            else -> UNKNOWN
        }
    }
}

/*
 * Temperature units; Gson reads both lowercase and capitalized spellings but writes the lowercase
 * one.
 */
package ai.homebase.common.enums

import com.google.gson.annotations.SerializedName

enum class ClimateUnit(val value: String) {
    @SerializedName(value = "fahrenheit", alternate = ["Fahrenheit"])
    Fahrenheit("fahrenheit"),
    @SerializedName(value = "celsius", alternate = ["Celsius"])
    Celsius("celsius")
}

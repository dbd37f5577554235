/*
 * Holds one air conditioner's settings and status, with each property mapped to a JSON key through
 * Gson's SerializedName and made passable between Android components through Parcelable.
 * writeToParcel emits the twelve fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. Enum fields travel as their constant names and are restored with
 * valueOf. The set points, fan, mode, humidity and temperature are mutable, while identity and
 * status fields are fixed at construction.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.enums.ClimateUnit

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AirConditionerProperties(@SerializedName("coolTemperature")
                                    var coolTemperature: Int,
                                    @SerializedName("fan")
                                    var fan: ClimateFanSpeed,
                                    @SerializedName("heatTemperature")
                                    var heatTemperature: Int,
                                    @SerializedName("humidity")
                                    var humidity: Int,
                                    @SerializedName("id")
                                    val id: String,
                                    @SerializedName("mode")
                                    var mode: ClimateMode,
                                    @SerializedName("name")
                                    val name: String,
                                    @SerializedName("online_status")
                                    val onlineStatus: String,
                                    @SerializedName("state")
                                    val state: String,
                                    @SerializedName("temperature")
                                    var temperature: Int,
                                    @SerializedName("thermostatType")
                                    val thermostatType: String,
                                    @SerializedName("units")
                                    val units: ClimateUnit) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them. Each readString()!! throws if a
     * null string was stored, and each valueOf throws IllegalArgumentException when the stored
     * name matches no enum constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        ClimateFanSpeed.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        ClimateMode.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        ClimateUnit.valueOf(parcel.readString()!!)
    ) {
    }

    /**
     * Field order here must mirror the Parcel constructor. Since several neighbours share a type,
     * a swap is not detected: writing humidity before heatTemperature would silently load 45
     * humidity as the heat set point and vice versa.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coolTemperature)
        // Stores the enum by constant name so the constructor can rebuild it with valueOf, for
        // example "AUTO" becomes that constant.
        parcel.writeString(fan.name)
        parcel.writeInt(heatTemperature)
        parcel.writeInt(humidity)
        parcel.writeString(id)
        parcel.writeString(mode.name)
        parcel.writeString(name)
        parcel.writeString(onlineStatus)
        parcel.writeString(state)
        parcel.writeInt(temperature)
        parcel.writeString(thermostatType)
        parcel.writeString(units.name)
    }

    /**
     * Zero signals that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's Parcel
     * looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AirConditionerProperties> {
        override fun createFromParcel(parcel: Parcel): AirConditionerProperties {
            return AirConditionerProperties(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<AirConditionerProperties?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Holds a thermostat's settings and readings as Gson parses them, and writes and reads them
 * through an Android Parcel. A Parcel carries no keys, so the writer and CREATOR must handle the
 * fields in one fixed order. Adding or reordering a field means changing both together.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.enums.ClimateUnit

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ThermostatProperties(
    @SerializedName("coolTemperature")
    var coolTemperature: Int,
    @SerializedName("fan")
    var fan: ClimateFanSpeed,
    @SerializedName("heatTemperature")
    var heatTemperature: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("mode")
    var mode: ClimateMode?,
    @SerializedName("name")
    var name: String,
    @SerializedName("online_status")
    val onlineStatus: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("temperature")
    val temperature: Int,
    @SerializedName("thermostatType")
    val thermostatType: String,
    @SerializedName("units")
    val units: ClimateUnit
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coolTemperature)
        // Enums travel by constant name and are rebuilt with valueOf, which throws
        // IllegalArgumentException for a name the enum lacks.
        parcel.writeString(fan.name)
        parcel.writeInt(heatTemperature)
        parcel.writeString(id)
        // Mode may be null, so a 1 or 0 flag goes first. Only after a 1 does its name follow, and
        // the reader checks the flag before it reads a string.
        mode?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(onlineStatus)
        parcel.writeString(state)
        parcel.writeInt(temperature)
        parcel.writeString(thermostatType)
        parcel.writeString(units.name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThermostatProperties> {
            // Reads each value in exactly the order writeToParcel wrote it. The !! on each string
            // throws if a null string is read.
            override fun createFromParcel(parcel: Parcel): ThermostatProperties? {
                return ThermostatProperties(
                    coolTemperature = parcel.readInt(),
                    fan = ClimateFanSpeed.valueOf(parcel.readString()!!),
                    heatTemperature = parcel.readInt(),
                    id = parcel.readString()!!,
                    mode = if (parcel.readInt() != 0) {
                        ClimateMode.valueOf(parcel.readString()!!)
                    } else {
                        null
                    },
                    name = parcel.readString()!!,
                    onlineStatus = parcel.readString()!!,
                    state = parcel.readString()!!,
                    temperature = parcel.readInt(),
                    thermostatType = parcel.readString()!!,
                    units = ClimateUnit.valueOf(parcel.readString()!!)
                )
            }

            // Returns an array of nulls of the requested size for the platform to fill.
            override fun newArray(size: Int) = arrayOfNulls<ThermostatProperties?>(size)
        }
    }
}

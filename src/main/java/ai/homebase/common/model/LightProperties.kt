/*
 * Holds the state of one light as Gson maps it from JSON keys, with mutable fields for values such
 * as brightness, hue and power. Parceling is written by hand: writeToParcel emits the fields in
 * one fixed order and Creator reads them back in that same order. The CREATOR companion hands each
 * call to a fresh Creator.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LightProperties(
    @SerializedName("brightness") var brightness: Int,
    @SerializedName("bulbType") val bulbType: String,
    @SerializedName("dim") var dim: Int,
    @SerializedName("hue") var hue: Int,
    @SerializedName("intensity") var intensity: Int,
    @SerializedName("kelvin") val kelvin: Int,
    @SerializedName("name") var name: String,
    @SerializedName("online_status") val onlineStatus: String,
    @SerializedName("power") var power: Int,
    @SerializedName("saturation") var saturation: Float,
    @SerializedName("dimmable") var isDimmable: Boolean,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order must match the read order in Creator exactly, because a parcel carries
        // no field names. Swapping two ints here would silently swap their values.
        parcel.writeInt(brightness)
        parcel.writeString(bulbType)
        parcel.writeInt(dim)
        parcel.writeInt(hue)
        parcel.writeInt(intensity)
        parcel.writeInt(kelvin)
        parcel.writeString(name)
        parcel.writeString(onlineStatus)
        parcel.writeInt(power)
        parcel.writeFloat(saturation)
        // The flag travels as an int, so true is written as 1 and comes back true because any
        // nonzero int maps to true.
        parcel.writeInt(if (isDimmable) 1 else 0)
    }

    class Creator : Parcelable.Creator<LightProperties> {
        override fun createFromParcel(parcel: Parcel): LightProperties {
            // Strings are forced with !!, so a parcel holding null for bulbType, name or
            // onlineStatus throws here.
            return LightProperties(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<LightProperties?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<LightProperties> {
        override fun createFromParcel(parcel: Parcel): LightProperties {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<LightProperties?> {
            return Creator().newArray(size)
        }
    }
}

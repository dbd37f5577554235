/*
 * Models a light device whose on/off state is derived from the power value in its LightProperties.
 * Parceling writes only that property set. Both Creator and the CREATOR companion rebuild a Light
 * from the properties alone.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Light(
    @SerializedName("properties") val properties: LightProperties
) : Device() {

    val isOn: Boolean
        get() = properties?.run { isOn(this) } ?: false

    val isOff: Boolean
        get() = properties?.run { isOff(this) } ?: false


    private fun isOn(properties: LightProperties): Boolean {
        // Any positive power counts as on. Power 1 or 100 gives true, while 0 or a negative value
        // gives false.
        return properties.power > 0
    }

    private fun isOff(properties: LightProperties): Boolean {
        return !isOn(properties)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val lightProperties = properties

        lightProperties.writeToParcel(parcel, 0)
    }

    class Creator : Parcelable.Creator<Light> {
        override fun createFromParcel(parcel: Parcel): Light {
            return Light(LightProperties.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Light?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<Light> {
        override fun createFromParcel(parcel: Parcel): Light {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<Light?> {
            return Creator().newArray(size)
        }
    }
}

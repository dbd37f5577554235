package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A dryer; DeviceDeserializer reads every device type it does not know as one.
 */
@Parcelize
class Dryer(
    @SerializedName("properties") val properties: DryerProperties
) : Device()

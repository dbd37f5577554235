package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A dishwasher (device type 9).
 */
@Parcelize
class Dishwasher(
    @SerializedName("properties") val properties: DishwasherProperties
) : Device()

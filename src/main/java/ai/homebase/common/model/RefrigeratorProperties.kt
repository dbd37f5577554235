/*
 * Groups four optional sub-objects, each null by default, with a powerSave flag that stays
 * mutable. Parcelize generates the Parcel code, and Gson maps the JSON keys.
 */
package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RefrigeratorProperties(
    @SerializedName("convertible")
    val convertible: Convertible? = null,
    @SerializedName("filter")
    val filter: Filter? = null,
    @SerializedName("freezer")
    val freezer: Freezer? = null,
    @SerializedName("fridge")
    val fridge: Fridge? = null,
    @SerializedName("powerSave")
    var powerSave: Boolean
) : Parcelable

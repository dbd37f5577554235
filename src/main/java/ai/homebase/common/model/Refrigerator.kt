/*
 * A Device subclass that holds a refrigerator's properties, mapped by Gson and parcelled via
 * Parcelize.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Refrigerator(
    @SerializedName("properties") val properties: RefrigeratorProperties
) : Device()

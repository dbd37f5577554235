/*
 * Describes a device record parsed from JSON by Gson, with the hubs it is attached to, and made
 * Parcelable through a hand-written Parceler in the companion instead of generated code. create
 * reads values in exactly the order write writes them, so any new field must go at the same
 * position in both. Equality and hashing use only id.
 */
package ai.homebase.common.model

import ai.homebase.common.extensions.toBool
import ai.homebase.common.extensions.toInt

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
open class Device : Parcelable {
    @SerializedName("created_at")
    lateinit var createdAt: String

    @SerializedName("id")
    lateinit var id: String

    @SerializedName("identifier")
    lateinit var identifier: String

    @SerializedName("label")
    lateinit var label: String

    /**
     * Has no SerializedName and isn't parcelled, so it stays 0 after JSON parsing unless a key
     * named priority exists, and always after a parcel round trip.
     */
    var priority: Int = 0

    @SerializedName("serial_number")
    var serialNumber: SerialNumber? = null

    @SerializedName("requires_update")
    var updateRequired: Boolean = false

    @SerializedName("updated_at")
    lateinit var updatedAt: String

    @SerializedName("building_id")
    var buildingId: Int = -1

    @SerializedName("device_service_provider_id")
    var deviceServiceProviderId: Int = -1

    @SerializedName("device_type_id")
    var deviceTypeId: Int = -1

    @SerializedName("hubs")
    var hubs: List<Hub>? = listOf()

    /**
     * An integer flag rather than a Boolean; isShared treats only 1 as shared, so the -1 default
     * and 0 both mean not shared.
     */
    @SerializedName("shared")
    var shared: Int = -1

    @SerializedName("name")
    var name: String = ""

    fun isShared(): Boolean = shared == 1

    override fun equals(other: Any?): Boolean {
        if (other !is Device) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }


    companion object : Parceler<Device> {
        override fun create(parcel: Parcel): Device {
            return Device().apply {
                // Null strings read back as empty, which also sets every lateinit String so later
                // access doesn't throw.
                id = parcel.readString() ?: ""
                identifier = parcel.readString() ?: ""
                name = parcel.readString() ?: ""
                label = parcel.readString() ?: ""
                createdAt = parcel.readString() ?: ""
                updatedAt = parcel.readString() ?: ""
                serialNumber = parcel.readParcelable(SerialNumber::class.java.classLoader)
                // A null hubs list was written as a null array, so it stays null here instead of
                // becoming empty.
                hubs = parcel.readParcelableArray(Hub::class.java.classLoader)?.toList() as List<Hub>?
                updateRequired = parcel.readInt().toBool()
                shared = parcel.readInt()
                deviceServiceProviderId = parcel.readInt()
                deviceTypeId = parcel.readInt()
                buildingId = parcel.readInt()
            }
        }

        override fun Device.write(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(identifier)
            parcel.writeString(name)
            parcel.writeString(label)
            parcel.writeString(createdAt)
            parcel.writeString(updatedAt)
            parcel.writeParcelable(serialNumber, flags)
            parcel.writeParcelableArray(hubs?.toTypedArray(), flags)
            parcel.writeInt(updateRequired.toInt())
            parcel.writeInt(shared)
            parcel.writeInt(deviceServiceProviderId)
            parcel.writeInt(deviceTypeId)
            parcel.writeInt(buildingId)
        }
    }
}

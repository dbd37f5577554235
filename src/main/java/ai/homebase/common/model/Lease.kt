/*
 * Holds one lease as Gson maps it from JSON, plus values derived from it for display: reformatted
 * start and end dates, whole days left until the end date, the roommates' names on one line, and
 * whether the lease type is named standard. It writes itself to an Android Parcel and reads itself
 * back in one fixed field order. The document, activation, type and roommate records are nested
 * through their own Parcelable code.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class Lease(
    @SerializedName("admin_id")
    val adminId: Int,
    @SerializedName("balance_id")
    val balanceId: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("documents")
    val documents: List<LeaseDocument> = emptyList(),
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("activations")
    val activations: List<IntegrationActivation> = emptyList(),
    @SerializedName("lease_type")
    val leaseType: LeaseType,
    @SerializedName("lease_type_id")
    val leaseTypeId: String,
    @SerializedName("prelease_id")
    val preleaseId: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("tenants")
    val roommates: List<Roommate> = emptyList(),
    @SerializedName("unit_id")
    val unitId: Int,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable {

    /**
     * Set in init to whole days from now to the end date, truncated toward zero. Nine hours left
     * gives 0, and a past end date gives a negative count.
     */
    var daysRemaining: Long = -1L

    /**
     * The getter reparses endDate on every read, so text not in year-month-day form throws
     * ParseException here.
     */
    var formattedEndDate: String = ""
        get() = TimeFormats.endDateOutput.format(TimeFormats.dateInput.parse(endDate))

    /**
     * Works like formattedEndDate but for startDate, which init never parses, so a malformed start
     * date only fails when this is read.
     */
    var formattedStartDate: String = ""
        get() = TimeFormats.endDateOutput.format(TimeFormats.dateInput.parse(startDate))

    var isStandard: Boolean = true

    /**
     * Joins the roommates' full names with the default comma-and-space separator; an empty
     * roommate list gives an empty string.
     */
    val leaseMembers: String
        get() = roommates.joinToString {
            it.fullName
        }

    /**
     * Runs on every constructor call, including the one in createFromParcel, so daysRemaining
     * counts from when the object is built or unparceled.
     */
    init {
        endDate?.let {
            val endDate = TimeFormats.dateInput.parse(endDate)
            formattedEndDate = TimeFormats.endDateOutput.format(endDate)
            val today = Date()
            daysRemaining = TimeUnit.DAYS.convert(
                endDate.time - today.time,
                TimeUnit.MILLISECONDS
            )
        }

        // The comparison ignores case, so a type named STANDARD also counts.
        isStandard = (leaseType.name.equals("standard", ignoreCase = true))
    }

    /**
     * Both formatters use the device's default locale, so the output month abbreviations follow
     * that locale.
     */
    object TimeFormats {
        val dateInput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val endDateOutput = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())

    }

    override fun describeContents(): Int = 0

    /**
     * The field order here must match createFromParcel exactly. Each list is written as its size
     * and then its items, and the reader uses that size as a loop count.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(adminId)
        writeString(balanceId)
        writeString(createdAt)
        writeString(deletedAt)
        writeInt(documents.size)
        documents.forEach {
            it.writeToParcel(dest, 0)
        }
        writeString(endDate)
        writeString(id)
        writeInt(activations.size)
        activations.forEach {
            it.writeToParcel(dest, 0)
        }
        leaseType.writeToParcel(dest, 0)
        writeString(leaseTypeId)
        writeString(preleaseId)
        writeString(startDate)
        writeInt(roommates.size)
        roommates.forEach {
            it.writeToParcel(dest, 0)
        }
        writeInt(unitId)
        writeString(updatedAt)
    }

    companion object CREATOR : Parcelable.Creator<Lease> {
        /**
         * Reads fields in the order writeToParcel wrote them. readString()!! throws
         * NullPointerException if a required string was written as null; only deletedAt may stay
         * null.
         */
        override fun createFromParcel(parcel: Parcel): Lease = with(parcel) {
            val adminId = readInt()
            val balanceId = readString()!!
            val createdAt = readString()!!
            val deletedAt = readString()

            var listSize = readInt()
            val documents = ArrayList<LeaseDocument>(listSize)
            // The post-decrement runs the body listSize times: a size of 2 reads two documents,
            // then the loop stops at 0.
            while (listSize-- != 0) {
                documents.add(LeaseDocument.CREATOR.createFromParcel(parcel))
            }

            val endDate = readString()!!
            val id = readString()!!

            listSize = readInt()
            val activations = ArrayList<IntegrationActivation>(listSize)
            while (listSize-- != 0) {
                activations.add(IntegrationActivation.CREATOR.createFromParcel(parcel))
            }

            val type = LeaseType.CREATOR.createFromParcel(parcel)
            val typeId = readString()!!
            val preleaseId = readString()!!
            val startDate = readString()!!

            listSize = readInt()
            val roommates = ArrayList<Roommate>(listSize)
            while (listSize-- != 0) {
                roommates.add(Roommate.CREATOR.createFromParcel(parcel))
            }

            val unitId = readInt()
            val updatedAt = readString()!!

            Lease(
                adminId = adminId,
                balanceId = balanceId,
                createdAt = createdAt,
                deletedAt = deletedAt,
                documents = documents,
                endDate = endDate,
                id = id,
                activations = activations,
                leaseType = type,
                leaseTypeId = typeId,
                preleaseId = preleaseId,
                startDate = startDate,
                roommates = roommates,
                unitId = unitId,
                updatedAt = updatedAt
            )
        }

        override fun newArray(size: Int): Array<Lease?> = arrayOfNulls(size)
    }
}

/*
 * Holds one funding source as parsed from JSON through Gson field names, and lets it cross Android
 * process or component boundaries as a Parcelable. A few small predicates read the integer and
 * string flags: 1 means true for the integer flags, and bank status is checked against the private
 * constants. writeToParcel and Creator.createFromParcel must handle the fields in the same order,
 * with a leading 1 or 0 marking each nullable nested object.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FundingSource(
    @SerializedName("balance_recurring_payments")
    val balanceRecurringPayments: List<RecurringPayment>?,
    @SerializedName("can_verify")
    val canVerify: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("customer_id")
    val customerId: String,
    @SerializedName("default")
    var default: Int,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("display_name")
    val displayName: String,
    @SerializedName("expiration_date")
    val expirationDate: String,
    @SerializedName("funding_source_id")
    val fundingSourceId: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("institution_name")
    val institutionName: String,
    @SerializedName("link")
    val link: String,
    @SerializedName("microdeposit_status")
    val microdepositStatus: String,
    @SerializedName("microdeposits_initiated")
    val microdepositsInitiated: Int,
    @SerializedName("payment_processor")
    val paymentProcessor: PaymentProcessor? = null,
    @SerializedName("payment_processor_id")
    val paymentProcessorId: Int,
    @SerializedName("provider")
    val provider: String,
    @SerializedName("source_type")
    val sourceType: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("tenant_id")
    val tenantId: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable {

    fun isDefaultSource() = default == 1

    /**
     * Both a null list and an empty list give false, so a source counts as autopay only when it
     * has at least one recurring payment.
     */
    fun isAutoPaySource() = balanceRecurringPayments.isNullOrEmpty().not()

    fun canVerifyDeposits() = canVerify == 1

    fun isBank() = sourceType == BANK

    /**
     * A source that is not a bank never needs verifying, whatever its status.
     */
    fun needsVerified() = isBank() && status != VERIFIED

    class Creator : Parcelable.Creator<FundingSource> {
        /**
         * Each read takes the next value in the parcel, so this order must match writeToParcel
         * exactly; moving one field shifts every field after it.
         */
        override fun createFromParcel(`in`: Parcel): FundingSource {
            return FundingSource(
                if (`in`.readInt() != 0) {
                    val balanceRecurringPaymentsSize = `in`.readInt()
                    ArrayList<RecurringPayment>(balanceRecurringPaymentsSize).also {
                        for (i in 0 until balanceRecurringPaymentsSize) {
                            it.add(RecurringPayment.CREATOR.createFromParcel(`in`))
                        }
                    }
                } else {
                    null
                },
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt(),
                `in`.readString(),
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt(),
                if (`in`.readInt() != 0) {
                    PaymentProcessor.CREATOR.createFromParcel(`in`)
                } else {
                    null
                },
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FundingSource?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        private const val BANK = "bank"
        private const val VERIFIED = "verified"

        @JvmField
        val CREATOR: Parcelable.Creator<FundingSource> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (balanceRecurringPayments != null) {
            out.writeInt(1)
            // The size is written before the items so the reader knows how many payments to read
            // back.
            out.writeInt(balanceRecurringPayments.size)
            for (payment in balanceRecurringPayments) {
                payment.writeToParcel(out, 0)
            }
        } else {
            out.writeInt(0)
        }
        out.writeInt(canVerify)
        out.writeString(createdAt)
        out.writeString(customerId)
        out.writeInt(default)
        out.writeString(deletedAt)
        out.writeString(displayName)
        out.writeString(expirationDate)
        out.writeString(fundingSourceId)
        out.writeInt(id)
        out.writeString(institutionName)
        out.writeString(link)
        out.writeString(microdepositStatus)
        out.writeInt(microdepositsInitiated)
        if (paymentProcessor != null) {
            out.writeInt(1)
            paymentProcessor.writeToParcel(out, 0)
        } else {
            out.writeInt(0)
        }
        out.writeInt(paymentProcessorId)
        out.writeString(provider)
        out.writeString(sourceType)
        out.writeString(status)
        out.writeInt(tenantId)
        out.writeString(type)
        out.writeString(updatedAt)
    }
}

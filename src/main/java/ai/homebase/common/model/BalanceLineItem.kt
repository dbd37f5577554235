/*
 * Models one balance entry, labels it for display from transactable_type and isScheduled, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, with isScheduled last.
 */
package ai.homebase.common.model

import ai.homebase.homebase.network.Response.Actorable
import ai.homebase.homebase.network.Response.Pivot
import ai.homebase.homebase.network.Response.Transactable

import android.os.Parcel
import android.os.Parcelable

data class BalanceLineItem(
	val actorable: Actorable?,
	val actorable_id: Int,
	val actorable_type: String,
	val amount: Int,
	val applied_on: String?,
	val balance_amount_at_application: Int,
	val balance_id: String,
	val created_at: String,
	val created_by_initial: String,
	val created_by_name: String,
	val deleted_at: String,
	val description: String,
	val id: String,
	val month_of: String,
	val pivot: Pivot?,
	val recurring_charge_id: String,
	val title: String,
	val transactable: Transactable?,
	val transactable_id: String,
	val transactable_type: String,
	val updated_at: String
) : Parcelable {

	// actorable, pivot and transactable are not written to the parcel
	constructor(parcel: Parcel) : this(
		null,
		parcel.readInt(),
		parcel.readString(),
		parcel.readInt(),
		parcel.readString(),
		parcel.readInt(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		null,
		parcel.readString(),
		parcel.readString(),
		null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
		// isScheduled is not a constructor parameter, so it is restored here from the last byte
		// writeToParcel wrote, and any nonzero byte reads as true.
		isScheduled = parcel.readByte() != 0.toByte()
	}

	/**
	 * Defaults to false for items built directly, and it is carried through the parcel.
	 */
	var isScheduled: Boolean = false


	/**
	 * isScheduled is checked first, so a scheduled payment still reads "Upcoming Charge".
	 * Otherwise a payment gives "Resident Payment", a credit gives "Credit", and every other type
	 * gives "Charge".
	 */
	fun getItemType(): String{
		return if(isScheduled){
			"Upcoming Charge"
		} else if(isPayment()){
			"Resident Payment"
		} else {
			when(transactable_type){
				"App\\Models\\CreditTransactable" -> "Credit"
				else -> "Charge"
			}
		}
	}

	fun isPayment(): Boolean{
		return transactable_type == "App\\Models\\PaymentTransactable"
	}
	fun isCredit(): Boolean{
		return transactable_type == "App\\Models\\CreditTransactable"
	}

	fun isManualPayment(): Boolean{
		// Gives false when transactable is null, which is always the case after unparcelling.
		return (transactable?.trackingID?.contains("manual") == true)
	}

	/**
	 * This write order is the layout the Parcel constructor reads back, so a field added here must
	 * be read at the same position there.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(actorable_id)
		parcel.writeString(actorable_type)
		parcel.writeInt(amount)
		parcel.writeString(applied_on)
		parcel.writeInt(balance_amount_at_application)
		parcel.writeString(balance_id)
		parcel.writeString(created_at)
		parcel.writeString(created_by_initial)
		parcel.writeString(created_by_name)
		parcel.writeString(deleted_at)
		parcel.writeString(description)
		parcel.writeString(id)
		parcel.writeString(month_of)
		parcel.writeString(recurring_charge_id)
		parcel.writeString(title)
		parcel.writeString(transactable_id)
		parcel.writeString(transactable_type)
		parcel.writeString(updated_at)
		parcel.writeByte(if (isScheduled) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<BalanceLineItem> {
		override fun createFromParcel(parcel: Parcel): BalanceLineItem {
			return BalanceLineItem(parcel)
		}

		override fun newArray(size: Int): Array<BalanceLineItem?> {
			return arrayOfNulls(size)
		}
	}
}

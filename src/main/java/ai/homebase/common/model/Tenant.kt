/*
 * Models a tenant read from JSON, with field names mapped through Gson annotations, plus a
 * birthdate reformatted for display and a list of funding sources. Creating a tenant starts
 * retrievePaymentSources, which asks the funding-source service for sources and stores them when
 * the response succeeds. getFundingSourceById searches that stored list, so it returns null until
 * the response has arrived.
 */
package ai.homebase.common.model

import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.homebase.network.API.FundingSourceService
import ai.homebase.homebase.network.Response.GetFundingSourcesResponse

import com.google.gson.annotations.SerializedName

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * To be used as the model for how tenants will be represented
 */
open class Tenant(
    @SerializedName("building")
    val building: Building,
    @SerializedName("building_id")
    val buildingID: Int,
    @SerializedName("droplit_token")
    val droplitToken: String,
    @SerializedName("lease_id")
    val leaseId: String,
    @SerializedName("my_unit")
    var unit: Unit,
    @SerializedName("pay_access_token")
    val payAccessToken: String,
    @SerializedName("stripe_id")
    val stripeId: String,
    @SerializedName("unit")
    val unitID: Int,
    @SerializedName("verification_number")
    val verificationNumber: String,
    @SerializedName("verified")
    val verified: Boolean,
    @SerializedName("fobs")
    var fobs: List<Fob>? = null
): UserRole() {

    @SerializedName("birthdate")
    private var birthdate: String = ""
    fun setBirthdate(newBirthdate: String) {
        birthdate = newBirthdate
    }
    /**
     * Parses the stored yyyy-MM-dd text and reformats it, so "1990-03-05" becomes "Mar 5, 1990" in
     * an English locale; text that does not parse throws ParseException.
     */
    @Throws(ParseException::class)
    fun getBirthdate() : String {
        val inputFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date: Date = inputFormatter.parse(birthdate)
        val myFormat = "MMM d, yyyy"
        val outputFormatter = SimpleDateFormat(myFormat, Locale.getDefault())
        return outputFormatter.format(date)
    }

    /**
     * Stays null until a successful funding-source response replaces it.
     */
    var fundingSources: MutableList<FundingSource>? = null
    var defaultSource: FundingSource? = null

    // Get the funding source matching the given FundingSourceId
    // Return null if not found
    fun getFundingSourceById(fundingSourceId: Int): FundingSource? {

        // A null or empty list returns null straight away, so the loop never dereferences a null
        // list.
        when {

            (fundingSources.isNullOrEmpty()) -> {
                return null
            }
            else -> {
                for (fundingSource in fundingSources!!) {
                    if (fundingSource.id == fundingSourceId) {
                        return fundingSource
                    }
                }
            }

        }

        return null

    }

    fun retrievePaymentSources(){
        // The same id value is passed as both arguments; only onSuccess is overridden here.
        FundingSourceService.instance.getFundingSources(id, id)
            .subscribeWith(
            object: CallbackWrapper<GetFundingSourcesResponse>() {
                override fun onSuccess(t: GetFundingSourcesResponse) {
                    this@Tenant.fundingSources = t.tenantFundingSources.toMutableList()
                }

            }
        )
    }

    /**
     * Runs after the property initializers above it, so a response assigned during the call cannot
     * be reset to null by them.
     */
    init {
        retrievePaymentSources()
    }
}

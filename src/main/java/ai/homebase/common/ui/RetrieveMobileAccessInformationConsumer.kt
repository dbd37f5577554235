/*
 * Handles a successful mobile-access response: it always stores the latest info in userPreferences
 * and starts BLE device enrollment only when needed. The enrollment listener stores the returned
 * payload. An error only logs, so the next response retries enrollment while the payload is still
 * missing.
 */
package ai.homebase.common.ui

import ai.homebase.common.Network.response.MobileAccessInfo
import ai.homebase.common.Tools.Logger

import telmetia.schlage.ble.TelmetiaConfiguration
import telmetia.schlage.ble.services.MobileAccessService

import com.telmetia.accesssdk.models.AlPayload

import io.reactivex.functions.Consumer

import retrofit2.Response

class RetrieveMobileAccessInformationConsumer(private val applicationBase: ApplicationBase?) : Consumer<Response<MobileAccessInfo>> {
    override fun accept(response: Response<MobileAccessInfo>) {
        // A response with no body, such as an HTTP error, leaves the stored info and payload
        // untouched.
        if (response.body() != null) {
            Logger.debug("BLE Credential :: Mobile Access Information Cached!")

            // Read before the overwrite below, because the enrollment decision compares against
            // the previous value.
            val oldMobileAccessInfo = applicationBase?.userPreferences?.bleCredAccessInfo

            // Always set the latest version
            applicationBase?.userPreferences?.bleCredAccessInfo = response.body()!!

            // Re-enrolls when no info was stored before, the badge number changed, or no payload
            // exists. For example, stored badge 100 and new badge 101 re-enrolls; an equal badge
            // with a payload present skips enrollment.
            if(oldMobileAccessInfo == null ||
                oldMobileAccessInfo!!.badgeNumber != response.body()?.badgeNumber ||
                applicationBase?.userPreferences?.bleCredPayload == null)
            {
                TelmetiaConfiguration.enrollMobileAccessDevice(
                    response.body()!!.jwtId,
                    response.body()!!.jwtAccess,
                    response.body()!!.integrationId,
                    object : MobileAccessService.DeviceEnrollmentListener {
                        override fun onSuccess(payload: AlPayload) {
                            Logger.debug("BLE Credential :: Payload Cached!")
                            Logger.logObjectAsError(payload)

                            applicationBase?.userPreferences?.bleCredPayload = payload
                        }

                        override fun onError(exception: Throwable) {
                            exception.printStackTrace()
                            Logger.error("Error retrieving BLE Credential payload")
                            Logger.error(exception)
                        }
                    }
                )
            }
        }
    }
}

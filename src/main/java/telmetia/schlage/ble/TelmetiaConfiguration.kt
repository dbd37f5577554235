package telmetia.schlage.ble

import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.services.MobileAccessService
import telmetia.schlage.ble.tools.TelmetiaPreferences

import android.app.Application
import android.content.Context

import com.telmetia.accesssdk.actions.AlSdkConfiguration
import com.telmetia.accesssdk.models.AlConfig

import java.util.UUID

/**
 * Class to configure the Telmetia SDK
 * Exposes functions to configure interactions with the Telmetia SDK
 */
object TelmetiaConfiguration {

    /**
     * Get information about the current Telmetia SDK prefs
     */
    fun getInformation(): TelmetiaPreferences {
        // Throws until setConfig has stored preferences; there is no lazy default.
        return telmetiaPreferences
            ?: throw HbSchlageException("Telmetia SDK :: TelmetiaConfiguration.setConfig() must be called")
    }

    /**
     * Set Telmetia SDK API URL, user ID and user token
     */
    fun setConfig(context: Context, apiUrl: String, telmetiaUserId: String, telmetiaUserToken: String) {
        // Must come first, because the getInformation calls below throw while this field is still
        // null. Calling setConfig again replaces the earlier preferences object.
        telmetiaPreferences = TelmetiaPreferences(context)
        getInformation().apiUrl = apiUrl
        getInformation().userId = telmetiaUserId
        getInformation().userToken = telmetiaUserToken
    }

    /**
     * Configure the Telmetia Mobile Access SDK with your subscription key and application
     * @param subscriptionKey The subscription key, in UUID format
     */
    fun configureMobileAccessSDK(subscriptionKey: String, application: Application) {
        // UUID.fromString throws IllegalArgumentException for a key not in UUID form, before the
        // SDK is configured.
        val alConfig = AlConfig()
            .setSubscriptionKey(UUID.fromString(subscriptionKey))
            .setApplication(application)
        AlSdkConfiguration.setConfig(alConfig)
    }

    /**
     * Enroll a MobileAccess device
     * @param jwtId The JWT ID
     * @param jwtAccess The JWT access token
     * @param integrationId The integration ID
     * @param enrollmentListener Class to handle success or failure callbacks
     */
    fun enrollMobileAccessDevice(jwtId: String, jwtAccess: String, integrationId: String, enrollmentListener: MobileAccessService.DeviceEnrollmentListener) {
        MobileAccessService.startDeviceEnrollment(enrollmentListener, jwtId, jwtAccess, integrationId)
    }

    /**
     * Stays null until setConfig runs.
     */
    private var telmetiaPreferences: TelmetiaPreferences? = null
}

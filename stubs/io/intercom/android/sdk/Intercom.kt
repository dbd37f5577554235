// Stand-in for the Intercom Android SDK (io.intercom.android.sdk), a customer-messaging service whose
// library can't be loaded here (its dependencies are not served). It keeps the identity it is given and
// whether the messenger or a message composer was asked for, so that the app's calls run; nothing is sent anywhere.
package io.intercom.android.sdk

import android.app.Application
import io.intercom.android.sdk.identity.Registration

class Intercom private constructor() {
    var registration: Registration? = null
        private set
    var isUnidentified = false
        private set
    var messengerDisplayed = false
        private set
    var composerMessage: String? = null
        private set

    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
        isUnidentified = false
    }

    fun registerUnidentifiedUser() {
        registration = null
        isUnidentified = true
    }

    fun logout() {
        registration = null
        isUnidentified = false
    }

    fun displayMessenger() {
        messengerDisplayed = true
    }

    fun displayMessageComposer(message: String) {
        composerMessage = message
    }

    companion object {
        private var client: Intercom? = null

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            client = Intercom()
        }

        @JvmStatic
        fun client(): Intercom = checkNotNull(client) { "Intercom.initialize was not called" }
    }
}

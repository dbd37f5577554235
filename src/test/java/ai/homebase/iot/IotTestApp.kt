package ai.homebase.iot

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.ui.ApplicationBase

/**
 * The app's own ApplicationBase with none of the outside services started (Bugsnag, App Center,
 * Intercom, the configuration request): the device screens only need ApplicationProxy to hand it out.
 */
class IotTestApp : ApplicationBase() {
    override fun onCreate() {
        ApplicationProxy.init(this)
    }

    override fun isUserInit(): Boolean = user != null

    override fun setupIntercom() {}

    override fun initUser() {}

    override fun logout(isForcedLogout: Boolean) {}

    override fun updateUser() {}
}

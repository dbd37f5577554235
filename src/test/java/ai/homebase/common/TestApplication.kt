package ai.homebase.common

import ai.homebase.common.ui.ApplicationBase

/**
 * The application of the common tests: an ApplicationBase that only registers itself with
 * ApplicationProxy (no Bugsnag, App Center, Intercom or configuration request) and counts logouts.
 * A logout drops the signed-in user, as HomebaseAdmin's does.
 */
class TestApplication : ApplicationBase() {

    var logouts = 0
    var forcedLogouts = 0

    override fun onCreate() {
        ApplicationProxy.init(this)
    }

    override fun isUserInit(): Boolean = user != null

    override fun setupIntercom() {
    }

    override fun initUser() {
    }

    override fun updateUser() {
    }

    override fun logout(isForcedLogout: Boolean) {
        logouts++
        if (isForcedLogout) forcedLogouts++
        user = null
    }
}

/*
 * Fragment helpers for finding fragments by back-stack name or tag, and for registering a fragment
 * with the application's pusher channel service according to which update interfaces it
 * implements. Each add in subscribeToChannels has a matching remove in unsubscribeFromChannels.
 */
package ai.homebase.common.extensions.android

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.ui.ApplicationBase
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.INotificationUpdate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

// FragmentManager
fun FragmentManager.lastFragment(): Fragment? {
    // With an empty back stack this is -1 and null is returned; otherwise the top entry's name is
    // looked up as a fragment tag.
    val lastFragment = backStackEntryCount - 1
    return if (lastFragment < 0) null else findFragmentByTag(getBackStackEntryAt(lastFragment).name)
}

fun Fragment.getFragment(tag: String): Fragment? =
    activity?.supportFragmentManager?.findFragmentByTag(tag)

/**
 * A fragment implementing both interfaces joins both listener collections.
 */
fun Fragment.subscribeToChannels() {
    val application: ApplicationBase = ApplicationProxy.application
    if (this is IDeviceUpdate) {
        application.pusherChannelService.deviceUpdateListeners.add(this)
    }
    if (this is INotificationUpdate) {
        application.pusherChannelService.notificationUpdateListeners.add(this)
    }
}

fun Fragment.unsubscribeFromChannels() {
    val application: ApplicationBase = ApplicationProxy.application
    if (this is IDeviceUpdate) {
        application.pusherChannelService.deviceUpdateListeners.remove(this)
    }
    if (this is INotificationUpdate) {
        application.pusherChannelService.notificationUpdateListeners.remove(this)
    }
}

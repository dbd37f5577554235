/*
 * Defines the entries of the account "more" menu, each pairing an icon, a label and an action that
 * forwards a tap to one IAccountMore callback. A caller shows imageId and textId and passes its
 * handler to action. Each of the nine interface callbacks is reached by exactly one constant, so a
 * new callback needs a new constant here.
 */
package ai.homebase.admin.ui.main.fragment

import ai.homebase.admin.R

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * action receives the handler as an argument rather than capturing it, so the enum holds no
 * reference to any screen.
 */
enum class AccountMoreItem(
        @DrawableRes val imageId: Int,
        @StringRes val textId: Int,
        val action: (IAccountMore) -> Unit
) {
    People(R.drawable.ic_circle_location, R.string.people, { fragment ->
        fragment.onPeopleSelected()
    }),
    WebManager(R.drawable.ic_circle_hb_manager, R.string.web_manager, { fragment ->
        fragment.onWebManagerSelected()
    }),
    Account(R.drawable.ic_circle_account, R.string.account, { fragment ->
        fragment.onAccountSelected()
    }),
    Session(R.drawable.ic_circle_session, R.string.sessions, { fragment ->
        fragment.onSessionSelected()
    }),
    LocationSettings(R.drawable.ic_location, R.string.location_settings, { fragment ->
        fragment.onLocationSettingsSelected()
    }),
    NotificationSetting(R.drawable.ic_circle_notifications, R.string.notification_settings, { fragment ->
        fragment.onNotificationSettingSelected()
    }),
    HomebaseHelp(R.drawable.ic_circle_help, R.string.help_with_the_homebase_app, { fragment ->
        fragment.onHelpSelected()
    }),
    Logout(R.drawable.ic_circle_logout, R.string.log_out, { fragment ->
        fragment.onLogoutSelected()
    }),
    Installer(R.drawable.ic_installer, R.string.installer, { fragment ->
        fragment.onInstallerSelected()
    })
}

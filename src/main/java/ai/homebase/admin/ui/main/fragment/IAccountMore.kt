/*
 * Callbacks invoked by AccountMoreItem actions, one per menu entry, so each tap reaches exactly
 * one method.
 */
package ai.homebase.admin.ui.main.fragment

interface IAccountMore {
    fun onPeopleSelected()

    fun onWebManagerSelected()

    fun onAccountSelected()

    fun onSessionSelected()

    fun onLocationSettingsSelected()

    fun onNotificationSettingSelected()

    fun onLogoutSelected()

    fun onHelpSelected()

    fun onInstallerSelected()
}

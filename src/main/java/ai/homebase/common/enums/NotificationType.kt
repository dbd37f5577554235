/*
 * Notification categories, each with a title resource and the delivery settings it excludes.
 * getMax sums the codes of the settings left allowed.
 */
package ai.homebase.common.enums

import ai.homebase.common.R

/**
 * blackListSetting names the settings this category may not use.
 */
enum class NotificationType(val titleId: Int, val blackListSetting: List<NotificationSetting>) {
    Access(R.string.notification_access, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Device(R.string.notification_device, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Payment(R.string.notification_payment, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Chat(R.string.notification_chat, listOf(NotificationSetting.Email, NotificationSetting.None, NotificationSetting.PushEmail)),
    Announcement(R.string.notification_announcement, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Event(R.string.notification_event, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Maintenance(R.string.notification_maintenance, listOf(NotificationSetting.None, NotificationSetting.PushEmail)),
    Stay(R.string.notification_stay, listOf(NotificationSetting.None, NotificationSetting.PushEmail));

    fun getMax(): Int {
        // Sums the codes of non-excluded settings: most types exclude None and PushEmail, leaving
        // Push 1 + Email 2 = 3; Chat also excludes Email, giving 1.
        return NotificationSetting.values().filter { !blackListSetting.contains(it) }.sumOf { it.value }
    }
}

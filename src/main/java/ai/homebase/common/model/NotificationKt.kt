@file:JvmName("NotificationKt")

package ai.homebase.common.model

import ai.homebase.common.services.NotificationService

/**
 * A notification is new when it was created after the feed was last seen.
 */
fun isNew(notification: Notification, lastSeenAt: String): Boolean =
    NotificationService().isNotificationNew(notification.createdAt, lastSeenAt)

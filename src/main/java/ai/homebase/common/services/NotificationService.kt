/*
 * A notification counts as new only when its creation time is strictly after the last-seen time,
 * both parsed with the same UTC format.
 */
package ai.homebase.common.services

import ai.homebase.common.Util.DateFormatUtil

class NotificationService {
    fun isNotificationNew(createdAt: String, lastSeenAt: String): Boolean {
        val dateCreated = DateFormatUtil.fullUTCInput.parse(createdAt)
        val dateLastSeen = DateFormatUtil.fullUTCInput.parse(lastSeenAt)
        return dateCreated.after(dateLastSeen)
    }
}

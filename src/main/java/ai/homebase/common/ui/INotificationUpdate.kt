/*
 * Callback for a component that receives notifications.
 */
package ai.homebase.common.ui

import ai.homebase.common.model.Notification

interface INotificationUpdate {
    fun onNotificationReceived(notification: Notification)
}

/*
 * Shows one row per notification type, with the type's title and a label for its current setting
 * read from a NotificationSettings object passed in at construction. Binding maps each type to its
 * stored Int field, turns that number into a NotificationSetting for the label, and hands the same
 * number to the caller's callback when the row is tapped. The adapter only reads the settings
 * object and never writes to it.
 */
package ai.homebase.common.notification.adapter

import ai.homebase.common.R
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.enums.NotificationSetting
import ai.homebase.common.enums.NotificationType
import ai.homebase.common.extensions.android.getString
import ai.homebase.common.model.NotificationSettings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class NotificationSettingsAdapter(
    private val notificationSettings: NotificationSettings,
    private val onItemSelected: (NotificationType, Int) -> Unit,
) : RecyclerView.Adapter<NotificationSettingsAdapter.ViewHolder>() {

    /**
     * Starts as every NotificationType in enum declaration order; assigning a new list does not
     * redraw the rows by itself.
     */
    var data: List<NotificationType> = NotificationType.values().toList()

    /**
     * There is a single row layout, so getItemViewType is not overridden and every row inflates
     * this one.
     */
    private enum class DataType(val resource: Int) {
        Item(R.layout.item_notification_setting)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(DataType.Item.resource, parent, false)
        )

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.onBind(position)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(position: Int) {
            val notificationType = data[position]
            val deviceLine = itemView.findViewById<HBDeviceLine>(R.id.hbdlItem)
            deviceLine.setPrimaryText(getString(notificationType.titleId))

            // The when is used as a value and has no else, so it must cover every
            // NotificationType; a new type will not compile until it is mapped to a field here.
            val stayValue = when (notificationType) {
                NotificationType.Stay -> notificationSettings.stayValue
                NotificationType.Event -> notificationSettings.eventValue
                NotificationType.Announcement -> notificationSettings.announcementsValue
                NotificationType.Chat -> notificationSettings.chatValue
                NotificationType.Payment -> notificationSettings.paymentsValue
                NotificationType.Device -> notificationSettings.devicesValue
                NotificationType.Access -> notificationSettings.accessValue
                NotificationType.Maintenance -> notificationSettings.maintenanceValue
            }
            // The stored number is resolved through NotificationSetting.valueOf, and that
            // constant's messageId supplies the description text.
            deviceLine.setDescriptionText(getString(NotificationSetting.valueOf(stayValue).messageId))
            // Recycled views get a new listener on each bind, which replaces the old one, so a tap
            // always reports the type and value currently shown.
            itemView.setOnClickListener {
                onItemSelected.invoke(notificationType, stayValue)
            }
        }
    }
}

/*
 * Lists the NotificationSetting options, minus those in blackList, as checkable rows whose checked
 * state comes from the integer currentSettings. Each tap toggles the row's box and adds or
 * subtracts that option's value in currentSettings, so the integer acts as a running total of the
 * selected options. Callers read currentSettings back after the user has made changes. The initial
 * check state is chosen by fixed numbers rather than by each option's value.
 */
package ai.homebase.common.notification.adapter

import ai.homebase.common.R
import ai.homebase.common.enums.NotificationSetting
import ai.homebase.common.extensions.android.getString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

class NotificationSettingsConfigureAdapter(
    var currentSettings: Int,
    private val blackList: List<NotificationSetting>,
) :
    RecyclerView.Adapter<NotificationSettingsConfigureAdapter.ViewHolder>() {

    /**
     * Built once at construction from blackList and keeps enum declaration order; an empty
     * blackList shows every option.
     */
    var data: List<NotificationSetting> =
        NotificationSetting.values().toList().filter { !blackList.contains(it) }

    private enum class DataType(val resource: Int) {
        Item(R.layout.item_notification_setting_configure)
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
            val setting = data[position]

            itemView.findViewById<TextView>(R.id.tvTitle).text =
                getString(setting.messageId)

            itemView.findViewById<TextView>(R.id.tvDescription).text =
                getString(setting.descriptionId)

            // 1 checks only Push, 2 only Email, 3 every item, anything else none
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).apply {
                // Rebinding re-derives every box from the current total. If Email's value were 2,
                // tapping Email with a total of 1 would give 3, and every row would then show as
                // checked.
                when (currentSettings) {
                    1 -> isChecked =
                        setting == NotificationSetting.Push

                    2 -> isChecked =
                        setting == NotificationSetting.Email

                    3 -> isChecked = true

                    else -> isChecked = false
                }
            }
            itemView.setOnClickListener {
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).apply {
                    // Toggling happens before isChecked is read, so the branch sees the new state:
                    // a box that has just been checked adds its value, and one that has just been
                    // unchecked subtracts it.
                    toggle()
                    // Only the tapped row changes on screen. Other rows keep their drawn state
                    // until they are bound again.
                    currentSettings = if (isChecked) {
                        currentSettings + setting.value
                    } else {
                        currentSettings - setting.value
                    }
                }
            }
        }
    }
}

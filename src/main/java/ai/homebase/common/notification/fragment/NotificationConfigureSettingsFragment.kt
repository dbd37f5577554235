/*
 * Lets the user edit the settings value of one notification type in a list, then writes that value
 * back to the current user's notification settings. newInstance packs the type and the starting
 * value into the arguments, and the two lazy properties unpack them on first access. onStart
 * builds the list and its adapter, updateParentSettings sets up the host toolbar, and onPause
 * reads the adapter's value and stores it.
 */
package ai.homebase.common.notification.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.enums.NotificationType
import ai.homebase.common.notification.adapter.NotificationSettingsConfigureAdapter
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NotificationConfigureSettingsFragment : BackPressFragment()
{
    /**
     * Both properties need the arguments that newInstance sets, so a fragment created any other
     * way throws here on first access.
     */
    val notificationType: NotificationType by lazy{ arguments!!.get(TYPE_KEY) as NotificationType }
    val notificationTypeValue: Int by lazy{ arguments!!.get(VALUE_KEY) as Int }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.fragment_recyclerview, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // The layout manager and adapter are replaced on every onStart, so the list is rebuilt
        // each time the fragment starts.
        self.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // The adapter starts from the current adapter's settings if one exists, else from the
        // creation-time value.
        val startSettings = (self.findViewById<RecyclerView>(R.id.rv).adapter as? NotificationSettingsConfigureAdapter)?.currentSettings ?: notificationTypeValue
        self.findViewById<RecyclerView>(R.id.rv).adapter = NotificationSettingsConfigureAdapter(startSettings, notificationType.blackListSetting)
    }

    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setViewTitle(getString(notificationType.titleId))
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    override fun onPause() {
        super.onPause()
        // The value is saved in onPause rather than on each tap. If no adapter of this type is
        // attached, the creation-time value is written back unchanged.
        val currentSettings = (self.findViewById<RecyclerView>(R.id.rv).adapter as? NotificationSettingsConfigureAdapter)?.currentSettings ?: notificationTypeValue
        ApplicationProxy.application.user?.notificationSettings?.updateValue(notificationType, currentSettings)
    }

    companion object {
        val TAG = NotificationConfigureSettingsFragment::class.java.simpleName
        val TYPE_KEY = "$TAG:TYPE"
        val VALUE_KEY = "$TAG:VALUE"
        fun newInstance(type: NotificationType, value: Int): NotificationConfigureSettingsFragment{
            val frag = NotificationConfigureSettingsFragment()
            val args = Bundle()
            args.putSerializable(TYPE_KEY, type)
            args.putInt(VALUE_KEY, value)
            frag.arguments = args
            return frag
        }
    }
}

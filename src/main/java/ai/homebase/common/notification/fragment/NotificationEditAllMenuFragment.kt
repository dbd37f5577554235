/*
 * Offers two menu rows that turn every listed notification type fully on or fully off for the
 * current user, then close the menu. Each row's click handler writes the same eight types through
 * the cached settings object, using each type's getMax() for on and 0 for off, and then dismisses.
 * No value is read back or shown, so the menu only writes.
 */
package ai.homebase.common.notification.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.enums.NotificationType
import ai.homebase.common.model.NotificationSettings
import ai.homebase.common.ui.base.BottomNavigationMenuFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class NotificationEditAllMenuFragment : BottomNavigationMenuFragment() {

    /**
     * Lazy caches the first result, including null. If user is null on first access, every
     * update below does nothing for this instance's lifetime.
     */
    private val settings: NotificationSettings? by lazy{ ApplicationProxy.application.user?.notificationSettings }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.fragment_menu_notification_edit_all, null)
        return self
    }

    /**
     * The listeners are attached in onStart to the view inflated in onCreateView, so self must
     * already hold that view.
     */
    override fun onStart() {
        super.onStart()

        self.findViewById<HBDeviceLine>(R.id.hbdlOn).setOnClickListener {
            // Each type's value comes from its own getMax(). When settings is null, all eight
            // writes are skipped, but the menu still dismisses.
            settings?.updateValue(NotificationType.Access, NotificationType.Access.getMax())
            settings?.updateValue(NotificationType.Device, NotificationType.Device.getMax())
            settings?.updateValue(NotificationType.Payment, NotificationType.Payment.getMax())
            settings?.updateValue(NotificationType.Chat, NotificationType.Chat.getMax())
            settings?.updateValue(NotificationType.Announcement, NotificationType.Announcement.getMax())
            settings?.updateValue(NotificationType.Event, NotificationType.Event.getMax())
            settings?.updateValue(NotificationType.Stay, NotificationType.Stay.getMax())
            settings?.updateValue(NotificationType.Maintenance, NotificationType.Maintenance.getMax())
            dismiss()
        }

        self.findViewById<HBDeviceLine>(R.id.hbdlOff).setOnClickListener {
            // Zero is the off value for all eight types, matching the on row type for type.
            settings?.updateValue(NotificationType.Access, 0)
            settings?.updateValue(NotificationType.Device, 0)
            settings?.updateValue(NotificationType.Payment, 0)
            settings?.updateValue(NotificationType.Chat, 0)
            settings?.updateValue(NotificationType.Announcement, 0)
            settings?.updateValue(NotificationType.Event, 0)
            settings?.updateValue(NotificationType.Stay, 0)
            settings?.updateValue(NotificationType.Maintenance, 0)
            dismiss()
        }
    }

    companion object {
        val TAG = NotificationEditAllMenuFragment::class.java.simpleName

        /**
         * newInstance takes no arguments because the fragment reads its state from the application
         * user rather than from a Bundle.
         */
        fun newInstance(): NotificationEditAllMenuFragment{
            return NotificationEditAllMenuFragment()
        }
    }
}

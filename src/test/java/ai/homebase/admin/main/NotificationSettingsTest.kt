/*
 * Signs in, opens notification settings from the notification tab's toolbar menu, sets Payments to
 * Email and saves. It then turns every type off through the edit-all menu and saves again. After
 * each save the test reads the account's notification_settings on the StandIn server; after the
 * first save it also checks the app's own user object. Screens are found through main.shown, so
 * each check reads the fragment shown at that moment.
 */
package ai.homebase.admin.main

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.tab
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.notification.NotificationFragment
import ai.homebase.common.cv.HBButton
import ai.homebase.common.notification.fragment.NotificationConfigureSettingsFragment
import ai.homebase.common.notification.fragment.NotificationEditAllMenuFragment
import ai.homebase.common.notification.fragment.NotificationSettingsFragment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.int
import server.obj

/** Notification settings per type and all types on/off, from the notification tab's menu. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest : StandInTest() {
    private lateinit var main: MainActivity
    /**
     * single() expects the server to hold exactly one account and throws otherwise.
     */
    private fun settingsOnServer() = StandIn.server.state.accounts.single().obj("notification_settings")
    private fun settingsScreen() = main.shown<NotificationSettingsFragment>()?.view

    /** Taps [item] of the toolbar's menu, which must show it. */
    private fun menu(item: Int) {
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        // performIdentifierAction returns false for an item the menu lacks instead of failing, so
        // this check turns a missing item into a test failure.
        assertNotNull("menu item not on the toolbar", menu.findItem(item))
        menu.performIdentifierAction(item, 0)
    }

    /**
     * A save must close the settings screen, bring NotificationFragment back and show the saved
     * banner.
     */
    private fun save() {
        settingsScreen()!!.findViewById<HBButton>(R.id.buttonSave).tap()
        idleUntil("the settings to be saved") { settingsScreen() == null && main.shown<NotificationFragment>() != null }
        assertEquals("Notification settings saved", main.findViewById<TextView>(R.id.textViewTopBanner).text.toString())
    }

    @Test
    fun `a type's setting and then all types off are saved for the signed-in user`() {
        main = signInToMain()
        idleUntil("the notification tab") { main.shown<NotificationFragment>() != null }
        menu(R.id.menuNotificationSettings)
        // Payments starts out as Off.
        idleUntil("the settings list") { settingsScreen()?.shownText()?.contains("Payments|Off") == true }

        settingsScreen()!!.findViewById<RecyclerView>(R.id.rv).row("Payments").performClick()
        idleUntil("the payment choices") { main.shown<NotificationConfigureSettingsFragment>()?.view?.shownText()?.contains("Email") == true }
        main.shown<NotificationConfigureSettingsFragment>()!!.view!!.findViewById<RecyclerView>(R.id.rv).row("Email").performClick()
        // Back returns to the settings list, which must then show the new choice.
        main.onBackPressed()
        idleUntil("the settings list again") { settingsScreen()?.shownText()?.contains("Payments|Email") == true }
        save()
        // The Email choice is stored as 2 for payments, while access_value keeps its 1.
        assertEquals(2, settingsOnServer().int("payments_value"))
        assertEquals(1, settingsOnServer().int("access_value"))
        // The app's in-memory user holds the saved value as well as the server.
        assertEquals(2, HomebaseAdmin.app.user!!.notificationSettings.paymentsValue)

        // Edit all, from the settings screen's menu: every type off.
        menu(R.id.menuNotificationSettings)
        idleUntil("the settings list") { settingsScreen() != null }
        // Edit all is on the settings screen's own menu, which is why the settings screen is
        // opened first.
        menu(R.id.menuNotificationsEditAll)
        idleUntil("the edit-all menu") { main.shown<NotificationEditAllMenuFragment>() != null }
        main.shown<NotificationEditAllMenuFragment>()!!.view!!.findViewById<View>(R.id.hbdlOff).performClick()
        idleUntil("the menu to close") { main.shown<NotificationEditAllMenuFragment>() == null }
        // The list shows Off as soon as the menu closes, before any save.
        assertTrue(settingsScreen()!!.shownText(), "Payments|Off" in settingsScreen()!!.shownText())
        save()
        // All eight types must be stored as 0, the value Off takes on the server.
        listOf("access_value", "announcements_value", "chat_value", "devices_value", "event_value", "payments_value", "stay_value", "maintenance_value")
            .forEach { assertEquals(it, 0, settingsOnServer().int(it)) }
    }
}

/*
 * Drives the admin app's account and sessions screens under Robolectric against StandIn.server,
 * and checks both what the screens show and what the server state holds afterwards. Each account
 * test starts from account(), which signs in through signInToMain, opens the More tab and waits
 * until the account fragment has the admin's name. Form fields are filled through input, and
 * dialogs are answered through confirm. seeBanner waits for a banner to show and then to hide, so
 * a later banner with the same view is not mistaken for the previous one. The class runs with a
 * 1000dp screen height.
 */
package ai.homebase.admin.signin

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.tab
import ai.homebase.admin.banner
import ai.homebase.admin.screen
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.fragment.MoreFragment
import ai.homebase.admin.visibleFragments
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.ui.account.AccountFragment
import ai.homebase.common.ui.login.UserSessionsFragment
import ai.homebase.common.ui.user.PasswordUpdateFragment
import ai.homebase.common.ui.user.UserEditFragment
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Account (view, email change, password change) and sessions, from the More tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AccountJobsTest : StandInTest() {
    /**
     * Returns the main activity only after the account fragment's shown text contains the admin's
     * name, so callers read rows that already hold the loaded user.
     */
    private fun account(): MainActivity = signInToMain().also { main ->
        main.tab(R.id.menuBottomNavMore)
        main.screen<MoreFragment>().view!!.tapText("Account")
        idleUntil("the account") { "Avery Admin" in main.screen<AccountFragment>().view!!.shownText() }
    }

    @Test
    fun `the account shows the admin, and an email change waits as pending`() {
        val main = account()
        val rows = main.screen<AccountFragment>().view!!
        // Before the change, the email row shows the current address and no Pending marker. The
        // whole shown text is the assertion message, so a failure prints what was on screen.
        assertTrue(rows.shownText(), rows.shownText().contains("admin@homebase.test") && !rows.shownText().contains("Pending"))
        // getDimension and TextView.textSize both give pixels, so the initial's size is compared
        // with the 28sp dimension directly.
        assertEquals(main.resources.getDimension(R.dimen.text_size_28sp), rows.findViewById<TextView>(R.id.tvSingleInitial).textSize)
        rows.findViewById<View>(R.id.hbdlEmail).performClick()
        main.screen<UserEditFragment>().view!!.apply {
            // The address and its confirmation match and the password is given, which is the case
            // where the form sends the change. The next test covers each failing case.
            input(R.id.hbilInfo, "avery@homebase.test"); input(R.id.hbilInfoConfirm, "avery@homebase.test")
            input(R.id.hbilPassword, "Homebase123!")
            findViewById<HBButton>(R.id.buttonSave).tap()
        }
        // Saving brings up a dialog first. confirm() returns its message and taps the positive
        // button, and the test expects the success banner only after that.
        idleUntil("the verification dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(main.getString(R.string.user_update_email_info_message), confirm())
        main.seeBanner("Your information was updated.")
        val email = main.screen<AccountFragment>().view!!.findViewById<View>(R.id.hbdlEmail)
        // After the save, the row shows the new address marked Pending. The server records it in
        // pendingEmails under account id 10, with the address under new_email.
        assertTrue(email.shownText(), email.shownText().contains("avery@homebase.test") && email.shownText().contains("Pending"))
        assertEquals("avery@homebase.test", StandIn.server.state.pendingEmails[10]!!["new_email"].asString)
        // The user JSON kept in userPreferences already holds the new address.
        assertTrue(HomebaseAdmin.app.userPreferences.user!!.contains("avery@homebase.test"))
    }

    @Test
    fun `an email change with a different confirmation or no password shows the code's message`() {
        val main = account()
        main.screen<AccountFragment>().view!!.findViewById<View>(R.id.hbdlEmail).performClick()
        val form = main.screen<UserEditFragment>().view!!
        // The confirmation differs from the address by one letter.
        form.input(R.id.hbilInfo, "avery@homebase.test"); form.input(R.id.hbilInfoConfirm, "avery@homebase.tst")
        form.findViewById<HBButton>(R.id.buttonSave).tap()
        // The password is also empty here, yet the mismatch message comes first, so the match is
        // checked before the required fields.
        main.seeBanner("The email addresses must match.")
        form.input(R.id.hbilInfoConfirm, "avery@homebase.test")
        form.findViewById<HBButton>(R.id.buttonSave).tap()
        main.seeBanner("All fields are required.")
        // Neither failed save left anything in the server's pending emails.
        assertTrue(StandIn.server.state.pendingEmails.isEmpty())
    }

    @Test
    fun `a photo picked from the gallery becomes the admin's image on the server`() {
        val main = account()
        // Grants the camera permission before the avatar tap, so the flow reaches the
        // camera-or-gallery dialog that the test waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // As on a device, the public Pictures folder lies in external storage (file_paths' root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        main.screen<AccountFragment>().view!!.findViewById<View>(R.id.avatar).performClick()
        idleUntil("the camera-or-gallery choice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonChooseImage).performClick()
        // Choosing an image starts an activity for result. The test takes that intent and checks
        // that it is a chooser.
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, picker.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // An 8 by 8 ARGB_8888 bitmap compressed to PNG gives the bytes of the picked photo. The
        // registered supplier lets the content resolver open the content URI and read those bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(main.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        // Returning RESULT_OK with the URI as data hands the photo back as a gallery pick would.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(photo))
        // The upload and the user refresh finish later. The wait therefore holds until the server
        // has an image for id 10 and the in-memory user's image link contains images/admin/10.
        idleUntil("the upload and the refreshed user") {
            StandIn.server.state.images[10] != null && "images/admin/10" in HomebaseAdmin.app.user!!.typedUser.imageLink
        }
    }

    @Test
    fun `a password change is saved on the server and goes back to the account`() {
        val main = account()
        main.screen<AccountFragment>().view!!.findViewById<View>(R.id.hbdlPassword).performClick()
        main.screen<PasswordUpdateFragment>().view!!.apply {
            input(R.id.hbilCurrentPass, "Homebase123!"); input(R.id.hbilNewPass, "Newpass123"); input(R.id.hbilConfirmPass, "Newpass123")
            findViewById<HBButton>(R.id.buttonSave).tap()
        }
        // After the banner, the account fragment is visible again.
        main.seeBanner("Password updated")
        assertTrue(main.supportFragmentManager.visibleFragments().any { it is AccountFragment })
        assertEquals("Newpass123", StandIn.server.state.account(10)!!["password"].asString)
        // The server's session count is still one after the change.
        assertEquals(1, StandIn.server.state.sessions.size)
    }

    @Test
    fun `a weak, unmatched or wrongly confirmed password shows its message`() {
        val main = account()
        main.screen<AccountFragment>().view!!.findViewById<View>(R.id.hbdlPassword).performClick()
        val form = main.screen<PasswordUpdateFragment>().view!!
        // Each call fills all three fields, taps save and waits through seeBanner for the message
        // to show and then go. The calls must run in turn, because the next message can only be
        // recognised once the banner is gone.
        fun save(current: String, new: String, confirm: String, message: String) {
            form.input(R.id.hbilCurrentPass, current); form.input(R.id.hbilNewPass, new); form.input(R.id.hbilConfirmPass, confirm)
            form.findViewById<HBButton>(R.id.buttonSave).tap()
            main.seeBanner(message)
        }
        // "short" is refused on strength even though both new fields match.
        save("Homebase123!", "short", "short", main.getString(R.string.password_must_meet_constraints))
        save("Homebase123!", "Newpass123", "Newpass124", "The new passwords must match.")
        save("Wrongpass1", "Newpass123", "Newpass123", "The current password is incorrect.")
        // None of the three attempts changed the password stored for account 10.
        assertEquals("Homebase123!", StandIn.server.state.account(10)!!["password"].asString)
    }

    @Test
    fun `sessions lists this and other devices, ends one, then all`() {
        val main = signInToMain()
        // Opens a second session for account 10 before the list loads. The sessions screen then
        // shows this device, marked Now, and the Pixel Tablet.
        val other = StandIn.server.state.openSession(10, "Pixel Tablet", "homebase-admin")
        main.tab(R.id.menuBottomNavMore)
        main.screen<MoreFragment>().view!!.tapText("Sessions")
        val list = main.screen<UserSessionsFragment>().view!!.findViewById<View>(R.id.rvSessions)
        idleUntil("both sessions") { "Pixel Tablet" in list.shownText() && "Now" in list.shownText() }
        assertTrue(main.supportFragmentManager.findFragmentByTag(UserSessionsFragment.TAG) is UserSessionsFragment)
        list.tapText("Pixel Tablet")
        // Tapping the other device asks for sign-out, with the device name appended to the string
        // resource after a space.
        assertEquals("${main.getString(R.string.do_you_want_to_sign_out)} Pixel Tablet", confirm())
        // The wait covers both the server dropping that session and the list no longer showing it.
        // The other session stays, leaving a count of one.
        idleUntil("the session ended") { StandIn.server.state.sessions.none { it.id == other.id } && "Pixel Tablet" !in list.shownText() }
        assertEquals(1, StandIn.server.state.sessions.size)

        // Signing out all, once confirmed, starts LoginActivity, empties the server's sessions and
        // clears the stored user.
        main.screen<UserSessionsFragment>().view!!.findViewById<HBButton>(R.id.buttonSignOutAll).tap()
        confirm()
        idleUntil("the log out") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertTrue(StandIn.server.state.sessions.isEmpty())
        assertNull(HomebaseAdmin.app.userPreferences.user)
    }
}

/**
 * Finds the HBInputLine with the given id under this view and sets its input text.
 */
fun View.input(id: Int, text: String) = findViewById<HBInputLine>(id).setInputText(text)

/** Taps the positive button of the dialog on screen; returns its message. */
fun confirm(): String {
    // Waits until the latest dialog is showing.
    idleUntil("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog()
    // The message is read before the click, because tapping button1, the positive button, may
    // dismiss the dialog.
    val message = dialog.findViewById<TextView>(android.R.id.message).text.toString()
    dialog.findViewById<Button>(android.R.id.button1).performClick()
    return message
}

/** Waits for the top banner to show [text], then for it to go, so that the next banner can show. */
fun Activity.seeBanner(text: String) {
    val banner = findViewById<TextView>(R.id.textViewTopBanner)
    // The description is built once, at the call, so on failure it reports the banner text from
    // when the wait began.
    idleUntil("the banner \"$text\" (shows \"${banner.text}\")") { banner.isShown && banner.text.toString() == text }
    // The hide wait passes a longer limit, 8_000, to idleUntil.
    idleUntil("the banner to go", 8_000) { banner.visibility == View.GONE }
}

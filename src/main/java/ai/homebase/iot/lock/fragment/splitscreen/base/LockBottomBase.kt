/*
 * Base for bottom-sheet lock fragments that report an unlock attempt through two animated
 * TextSwitchers (title and description), a progress bar, an error-code pill and a retry button.
 * onViewCreated must run before any title or status update, because it installs the switchers'
 * view factories and slide animations that their setText calls rely on. Subclasses read the Lock
 * from the arguments, push text with updateTitle or updateStatus, switch to an error look with a
 * setStatus* method, and return to the starting look with resetViewForRetry. In this class the
 * error dialog is the only reader of errorSessionId.
 */
package ai.homebase.iot.lock.fragment.splitscreen.base

import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Lock
import ai.homebase.common.services.ClipboardService
import ai.homebase.common.ui.base.BottomNavigationMenuFragment
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import ai.homebase.iot.navigators.LockNav

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.transition.Slide

abstract class LockBottomBase: BottomNavigationMenuFragment() {

    /**
     * Read once, on first access, so the arguments must hold a Lock under DEVICE_KEY by then; a
     * missing bundle throws a NullPointerException and any other value throws a
     * ClassCastException.
     */
    protected val lock by lazy { arguments!![DEVICE_KEY] as Lock }

    protected var errorSessionId:String? = null

    companion object {
        val TAG = LockBottomBase::class.java.simpleName
        /**
         * Built from the base class's TAG, so every subclass shares the key
         * "LockBottomBase:DEVICE".
         */
        val DEVICE_KEY = "$TAG:DEVICE"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A TextSwitcher calls its factory for each of its two child views, so both children get
        // the same centred style.
        self.findViewById<TextSwitcher>(R.id.textViewLockDescription).setFactory {
            TextView(context, null, 0, R.style.Homebase_TextView_Body_Small_Light).also {
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setFactory {
            TextView(context, null, 0, R.style.Homebase_TextView_Header_Bold).also {
                it.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
        }

        // The old text leaves to the left while the new one enters from the right, so every
        // setText on either switcher reads as a leftward slide.
        self.findViewById<TextSwitcher>(R.id.textViewLockDescription)
            .outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_to_left)
        self.findViewById<TextSwitcher>(R.id.textViewLockDescription)
            .inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_from_right)

        self.findViewById<TextSwitcher>(R.id.textViewLockTitle)
            .outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_to_left)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle)
            .inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_from_right)
    }

    protected fun showRetryButton() {
        // Enters from the start edge over 250 ms; hideRetryButton mirrors this with the end edge.
        val slide = Slide(Gravity.START).also { it.duration = 250 }

        // Only the retry button's visibility is changed, through ConstraintAnimationUtil on the
        // buttons container with the slide transition.
        val constraintAnimationUtil = ConstraintAnimationUtil(self.findViewById(R.id.constraintLayoutButtons), slide)
        constraintAnimationUtil
            .setVisibility(self.findViewById<HBButton>(R.id.buttonRetry).id, View.VISIBLE)
            .apply()
    }

    protected fun hideRetryButton() {
        val slide = Slide(Gravity.END).also { it.duration = 250 }

        val constraintAnimationUtil = ConstraintAnimationUtil(self.findViewById(R.id.constraintLayoutButtons), slide)
        constraintAnimationUtil
            .setVisibility(self.findViewById<HBButton>(R.id.buttonRetry).id, View.GONE)
            .apply()
    }

    protected fun resetViewForRetry() {
        // The reset title depends on the concrete subclass: a BrivoEngageFragment shows
        // unlocking_door and every other subclass shows engage_intro_title.
        if (this is BrivoEngageFragment) {
            // setCurrentText replaces the text without the slide animation, and view!! throws if
            // the fragment's view has already been destroyed.
            view!!.findViewById<TextSwitcher>(R.id.textViewLockTitle)
                .setCurrentText(getString(R.string.unlocking_door))
        }
        else {
            view!!.findViewById<TextSwitcher>(R.id.textViewLockTitle)
                .setCurrentText(getString(R.string.engage_intro_title))
        }
        view!!.findViewById<TextSwitcher>(R.id.textViewLockDescription)
            .setCurrentText(lock.name)

        // Undoes the error state: the description is shown again, the error pill is hidden and the
        // progress bar returns from Error to LightBlue.
        self.findViewById<TextSwitcher>(R.id.textViewLockDescription).visible()
        self.findViewById<HBPillButton>(R.id.pillErrorCode).gone()
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.LightBlue)

        hideRetryButton()
    }

    /**
     * setText swaps through the slide animation set up in onViewCreated.
     */
    protected fun updateStatus(newText: String) {
        self.findViewById<TextSwitcher>(R.id.textViewLockDescription).setText(newText)
    }

    /**
     * Resolves the string resource, then uses the String overload, so both overloads behave the
     * same.
     */
    protected fun updateStatus(@StringRes stringId: Int) = updateStatus(getString(stringId))

    protected fun updateTitle(newText:String) {
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(newText)
    }

    protected fun updateTitle(@StringRes stringId: Int) = updateTitle(getString(stringId))


    protected fun autoDismissStart() {
        // The delay is 10 * 1000 = 10000 ms, i.e. ten seconds.
        delayAction(10 * 1000) {
            // A null context means the fragment is no longer attached by the time the delay ends,
            // so dismiss is skipped.
            if (context != null) {
                this.dismiss()
            }
        }
    }

    /**
     * Every setStatus* method follows the same steps: Error progress style, a title set directly
     * on the title switcher (the same as updateTitle), then a description through updateStatus.
     */
    protected fun setStatusRequiresBluetooth() {
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)

        val titleText = getString(R.string.bluetooth_required)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(titleText)

        val descText = getString(R.string.phone_does_not_support_bluetooth)
        updateStatus(descText)
    }

    protected fun setStatusRequiresLocation() {
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)

        val titleText = getString(R.string.location_services_required)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(titleText)

        val descText = getString(R.string.enable_location_services)
        updateStatus(descText)
    }

    /**
     * The description asks to switch Bluetooth on.
     */
    protected fun setStatusRequiresBluetoothEnabled() {
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)

        val titleText = getString(R.string.bluetooth_required)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(titleText)

        val descText = getString(R.string.enable_bluetooth_to_engage)
        updateStatus(descText)
    }

    protected fun setStatusTelmetiaUserInvalid() {
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)

        val titleText = getString(R.string.user_invalid)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(titleText)

        val descText = getString(R.string.user_invalid_error)
        updateStatus(descText)
    }

    protected fun setStatusInvalidSerialNumber() {
        self.findViewById<HBProgressBar>(R.id.progressBar)
            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)

        val titleText = getString(R.string.something_went_wrong)
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setText(titleText)

        val descText = getString(R.string.lock_invalid_sn)
        updateStatus(descText)
    }

    /**
     * Builds a three-button dialog: Done closes it, Copy puts the raw session id on the clipboard,
     * and Send to support passes the formatted id to the hosting navigator.
     */
    protected fun showViewErrorDialog() {
        AlertDialog.Builder(context).setTitle(getString(R.string.error_code)).apply {
            val formatted = getString(R.string.formatted_engage_error_code).format(errorSessionId)
            setMessage(formatted).setPositiveButton(R.string.done
            ) { _, _ ->}
                .setNegativeButton(R.string.copy_error_code
                ) { _, _ ->
                    errorSessionId?.let {
                        // Nothing is copied when errorSessionId is null.
                        ClipboardService.saveToClipboard(
                            context,
                            getString(R.string.homebase_engage_error),
                            it
                        )
                    }
                }
                .setNeutralButton(R.string.send_to_support
                ) { _, _ ->
                    var formattedSessionId = ""
                    // With no session id, support receives an empty string instead of a formatted
                    // code.
                    errorSessionId?.let {
                        // If the host activity does not implement LockNav, the safe cast yields
                        // null and the tap has no effect.
                        formattedSessionId = getString(R.string.formatted_engage_error_code).format(it).orEmpty()
                    }
                    (activity as? LockNav)?.onIntercomWithError(formattedSessionId)
                }
        }.show()
    }
}

/*
 * Base fragment for back navigation and shared helpers. onChildBackPress pops this fragment's
 * child back stack first, calling onPopRefresh, and otherwise hands the press to an activity that
 * implements FragmentPopBackStackMap. onResume calls updateParentSettings whenever the page is the
 * visible one. Other helpers launch work on the main thread, run delayed UI actions, and check
 * that a user or building is present, showing a dialog that logs out on dismissal when it is not.
 */
package ai.homebase.common.ui.base

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.ioScope
import ai.homebase.common.model.Building
import ai.homebase.common.model.UserRole
import ai.homebase.common.ui.mappers.FragmentPopBackStackMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.uiScope
import android.app.AlertDialog
import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

abstract class BackPressFragment : Fragment() {

    lateinit var self: View

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the back stack, so subclasses can reapply
        // parent settings each time. A pager page that is not the one shown leaves them alone.
        if (userVisibleHint) updateParentSettings()
    }

    /**
     * Runs [block] on the main thread once the owner is at least CREATED;
     * otherwise only logs the unexpected lifecycle state.
     */
    protected fun LifecycleOwner.launchOnUi(
        block: suspend CoroutineScope.() -> Unit
    ): Job = if (lifecycle.currentState >= Lifecycle.State.CREATED) {
        GlobalScope.launch(Dispatchers.Main, block = block)
    } else {
        GlobalScope.launch {
            Log.d("HBFragmentScope", "Unexpected lifecycle state: ${lifecycle.currentState}")
        }
    }

    /**
     * Does nothing while detached. When attached, the cast throws if the activity does not
     * implement SnackBarMap.topBanner.
     */
    protected fun createSnackMessage(message: String) {
        if (activity != null) {
            (activity as SnackBarMap.topBanner).displayTopBanner(message, false)
        }
    }

    /**
     * Pressing back with two child entries pops one and calls onPopRefresh. With zero entries, the
     * press goes to the activity if it implements FragmentPopBackStackMap, and is otherwise
     * ignored. popBackStack only enqueues the pop, so onPopRefresh runs before the child is
     * removed.
     */
    open fun onChildBackPress() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            onPopRefresh()
        } else if (activity is FragmentPopBackStackMap) {
            (activity as FragmentPopBackStackMap).popBackStack()
        }
    }

    open fun updateParentSettings() {}

    open fun onPopRefresh() {}

    /**
     * Waits on ioScope, then runs action on uiScope. With the default, action fires about 300 ms
     * later.
     */
    fun delayAction(timeInMs: Long = 300, action: () -> Unit) {
        ioScope.launch {
            delay(timeInMs)
            uiScope.launch {
                action()
            }
        }
    }

    /**
     * A null user shows the dialog with code 400 and returns false.
     */
    fun verifyUser(user: UserRole?): Boolean {
        if (user == null) {
            showVerifyDialog(400)
        }
        return user != null
    }

    /**
     * Works like verifyUser, but uses code 401 for a missing building.
     */
    fun verifyBuilding(building: Building?): Boolean {
        if (building == null) {
            showVerifyDialog(401)
        }
        return building != null
    }

    private fun showVerifyDialog(code: Int) {
        // Builds the logout message, a blank line, then "<error code label>: <code>".
        val message = String.format(
            Locale.getDefault(),
            "%s\n\n%s: %d",
            getString(R.string.dialog_message_error_logging_out),
            getString(R.string.text_error_code), code
        )
        // The positive button has no listener, so it only dismisses the dialog. Any dismissal,
        // including that one, triggers logout.
        AlertDialog
            .Builder(context)
            .setTitle(R.string.dialog_title_error)
            .setMessage(message)
            .setPositiveButton(R.string.text_go_to_login, null)
            .setOnDismissListener { ApplicationProxy.application.logout() }
            .show()
    }

}

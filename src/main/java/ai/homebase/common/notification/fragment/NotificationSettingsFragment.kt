/*
 * Shows the user's notification settings as a list, opens a configure screen per entry, and saves
 * them through NotificationSettingsVM. onStart wires the save button to the view model and renders
 * each State it emits. The first emission is Default, which fills the list. The field
 * notificationSettings holds what back press writes into the user: the value taken at
 * construction, or the server's settings once a save succeeds.
 */
package ai.homebase.common.notification.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.NotificationSettings
import ai.homebase.common.notification.adapter.NotificationSettingsAdapter
import ai.homebase.common.notification.vm.NotificationSettingsVM
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NotificationSettingsFragment : BackPressFragment() {

    /**
     * Scoped to this fragment, so the same view model and its viewState last as long as the
     * fragment instance.
     */
    private val notificationVM: NotificationSettingsVM by lazy {
        ViewModelProviders.of(this).get(NotificationSettingsVM::class.java)
    }

    /**
     * Null when there was no user or no settings at construction; back press then leaves the user
     * untouched.
     */
    private var notificationSettings: NotificationSettings? = null

    companion object {
        val TAG: String = NotificationSettingsFragment::class.java.simpleName

        fun newInstance(): NotificationSettingsFragment {
            return NotificationSettingsFragment()
        }
    }

    init {
        // Keep a copy of the current settings so they can be restored on back press
        this.notificationSettings = ApplicationProxy.application.user?.notificationSettings?.copy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notification_settings, null)
        // Every later view lookup goes through self, so onStart and the render methods rely on
        // onCreateView having run first.
        self = view
        return self
    }

    /**
     *  Attach the listeners
     */
    override fun onStart() {
        super.onStart()

        self.findViewById<HBButton>(R.id.buttonSave).setClickListener(
                {
                    // The settings currently on the user object are what gets sent, including any
                    // changes made since this screen opened.
                    notificationVM.saveNotificationSettings(ApplicationProxy.application.user)
                })

        // onStart can run again when the fragment returns to the foreground; the guard stops a
        // second observer from being attached, which would render every state twice.
        if (!notificationVM.viewState.hasObservers()) notificationVM.viewState.observe(this, Observer {
            it?.let {
                when (it) {
                    is NotificationSettingsVM.State.Default -> renderDefault()
                    is NotificationSettingsVM.State.Saving -> renderSaving()
                    is NotificationSettingsVM.State.SaveSuccess -> renderSaveSuccess(it.settings)
                    is NotificationSettingsVM.State.SaveFailure -> renderSaveFailure()
                    is NotificationSettingsVM.State.Error -> renderError()
                }
            }
        })
    }

    override fun onChildBackPress() {
        super.onChildBackPress()
        // Puts the held settings back on the user, replacing whatever values it has now; after a
        // successful save these are the server's settings.
        notificationSettings?.let {
            ApplicationProxy.application.user?.notificationSettings = it
        }
    }

    /**
     *  Refresh the view on back pressed
     */
    override fun onPopRefresh() {
        super.onPopRefresh()
        // Rebuilds the list so values changed in a screen opened above this one show on return.
        renderDefault()
    }

    /**
     *  Update the parent toolbar
     */
    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.run {
            setNavigationIcon(R.drawable.homebase_navigation_back_black)
            setViewTitle(getString(R.string.fragment_title_notification_settings))
            setOptionsMenu(R.menu.menu_notifications_edit_all)
        }
    }

    /**
     * Render save start
     */
    private fun renderSaving() {
        self.findViewById<HBProgressBar>(R.id.progressbar).visible()
    }

    /**
     * Render error message on save error
     */
    private fun renderError() {
        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                getString(R.string.notification_settings_save_failed), true)
    }

    /**
     * Render save success
     */
    private fun renderSaveSuccess(settings: NotificationSettings) {
        self.findViewById<HBProgressBar>(R.id.progressbar).gone()

        // Replaces the held value so a following back press writes the server's settings into the
        // user rather than the old ones.
        notificationSettings = settings

        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                getString(R.string.notification_settings_saved), false)

        // Leaves the screen once saved; renderSaveFailure does the same, while renderError keeps
        // the screen open.
        activity?.onBackPressed()
    }

    /**
     * Render save failure
     */
    private fun renderSaveFailure() {
        self.findViewById<HBProgressBar>(R.id.progressbar).gone()

        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                getString(R.string.notification_settings_save_failed), true)

        activity?.onBackPressed()
    }

    /**
     * Render default view, with recycler items
     */
    private fun renderDefault() {
        // Nothing is drawn if there is no user or no settings; each call sets a fresh layout
        // manager and adapter over the current settings.
        ApplicationProxy.application.user?.notificationSettings?.let {
            self.findViewById<RecyclerView>(R.id.rv).run {
                layoutManager = LinearLayoutManager(this@NotificationSettingsFragment.context)
                // Tapping an entry opens NotificationConfigureSettingsFragment for that type and
                // its value, added on top of this fragment.
                adapter = NotificationSettingsAdapter(it) { type, settingsValue ->

                    val fragment = NotificationConfigureSettingsFragment.newInstance(type, settingsValue)
                    (activity as? FragmentNavMap)?.addFragment(fragment, this@NotificationSettingsFragment,
                            NotificationConfigureSettingsFragment.TAG)

                }
            }
        }
    }
}

/*
 * Shows a screen for choosing which buildings filter the notifications. It reads the building list
 * and the current filter ids from the `NotificationVM` scoped to the hosting activity. It hands
 * these to a `NotificationBuildingFilterAdapter`. Each tap or clear-all refreshes the save button
 * text from the adapter's selection count. Save writes that selection back to the view model and
 * leaves through the back press.
 */
package ai.homebase.admin.ui.main.notification

import ai.homebase.admin.R
import ai.homebase.common.cv.HBButton
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.ui.notification.NotificationVM
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NotificationBuildingFilterFragment : BackPressFragment() {
    companion object {
        val TAG: String = NotificationBuildingFilterFragment::class.java.simpleName
        val TYPE_KEY = "$TAG:TYPE"

        fun newInstance(): NotificationBuildingFilterFragment {
            return NotificationBuildingFilterFragment()
        }
    }

    /**
     * The view model comes from the activity's scope, so it is shared with other fragments in the
     * same activity, and it is null while the fragment has no activity.
     */
    private val notificationVM by lazy {
        activity?.let {
            ViewModelProviders.of(it)
                .get(NotificationVM::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is stored in `self`, which every later method uses to find its views.
        return (inflater.inflate(R.layout.fragment_notification_filter, null)
            ?.apply {
                self = this
            })
    }

    /**
     * A new adapter is built on each start, so unsaved checks are dropped and the view model's
     * saved filters show again.
     */
    override fun onStart() {
        super.onStart()
        setHasOptionsMenu(true)

        self.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        self.findViewById<RecyclerView>(R.id.rv).adapter =
            NotificationBuildingFilterAdapter(
                notificationVM?.notificationFilterData?.buildings ?: listOf(),
                (notificationVM?.getBuildingFilters() as? ArrayList<Int>) ?: arrayListOf()
            ) {
                // The tapped building is ignored here, and only the button's count label is
                // refreshed.
                updateFilterCount()
            }

        self.findViewById<HBButton>(R.id.buttonSave).setClickListener(View.OnClickListener {
            // The adapter is read again at click time because its `currentSelection` object
            // changes with each tap.
            notificationVM?.setBuildingFilter(
                (self.findViewById<RecyclerView>(R.id.rv).adapter as? NotificationBuildingFilterAdapter)?.currentSelection
            )
            activity?.onBackPressed()
        })
        // Sets the button text right away so it matches the starting selection before any tap.
        updateFilterCount()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuNotificationClearAll -> {
                (self.findViewById<RecyclerView>(R.id.rv).adapter as? NotificationBuildingFilterAdapter)?.apply {
                    clearFilters()
                }
                updateFilterCount()
            }
        }
        // The result of the superclass call is returned even when the clear-all item was handled
        // here.
        return super.onOptionsItemSelected(item)
    }

    private fun updateFilterCount() {
        val filtersSelected =
            (self.findViewById<RecyclerView>(R.id.rv).adapter as? NotificationBuildingFilterAdapter)?.currentSelection?.size
                ?: 0

        // Zero picks the view-all text and one picks the single-filter text. Three selected ids
        // are put into the multi-filter format string as 3.
        val text = when (filtersSelected) {
            0 -> getString(R.string.notification_filter_view_all)
            1 -> getString(R.string.notification_filter_apply_1_filter)
            else -> String.format(
                getString(R.string.notification_filter_apply_multi_filter),
                filtersSelected
            )
        }

        self.findViewById<HBButton>(R.id.buttonSave).setButtonText(text)
    }

    /**
     * The host activity sets up the toolbar only if it implements `ToolbarMap`, and that menu
     * supplies the clear-all item.
     */
    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.apply {
            setNavigationIcon(R.drawable.ic_close)
            setViewTitle(getString(R.string.fragment_title_filter_by_location))
            setOptionsMenu(R.menu.menu_notification_filter)
        }
    }
}

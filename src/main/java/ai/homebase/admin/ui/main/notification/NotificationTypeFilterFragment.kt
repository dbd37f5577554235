/*
 * Shows the available notification types as a checkable list and labels the save button with how
 * many are checked. It reads the choices and the current selection from the activity-wide
 * NotificationVM. On save it writes the adapter's selection back to the view model and navigates
 * back. Because the adapter is rebuilt in onStart, each start reloads from the view model, so
 * unsaved checks are lost when the screen restarts.
 */
package ai.homebase.admin.ui.main.notification

import ai.homebase.admin.R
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
import kotlinx.android.synthetic.main.fragment_notification_filter.view.*

class NotificationTypeFilterFragment : BackPressFragment() {
    companion object {
        val TAG: String = NotificationTypeFilterFragment::class.java.simpleName

        val TYPE_KEY = "$TAG:TYPE"

        fun newInstance(): NotificationTypeFilterFragment {
            return NotificationTypeFilterFragment()
        }
    }

    // Scoped to the activity so the selection is shared with other screens in it, and null when
    // there is no activity.
    private val notificationVM: NotificationVM? by lazy {
        ViewModelProviders.of(activity ?: return@lazy null).get(NotificationVM::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        self = inflater.inflate(R.layout.fragment_notification_filter, null)

        return self
    }

    override fun onStart() {
        super.onStart()

        setHasOptionsMenu(true)

        self.rv.layoutManager = LinearLayoutManager(context)
        // Starts with no rows if the view model or its filter data is missing.
        self.rv.adapter = NotificationTypeFilterAdapter(
            data = notificationVM?.notificationFilterData?.filters ?: emptyList(),
            currentSelection = (notificationVM?.getTypeFilters() as? ArrayList<String>) ?: ArrayList(),
            onItemSelected = {
                updateFilterCount()
            },
        )

        self.buttonSave.setClickListener(View.OnClickListener {
            // The adapter is read at click time because its currentSelection is replaced on every
            // tap and on clear.
            notificationVM?.setTypeFilter((self.rv.adapter as? NotificationTypeFilterAdapter)?.currentSelection)

            activity?.onBackPressed()
        })

        // Sets the label once for the initial selection, since the callback only fires on taps.
        updateFilterCount()
    }

    override fun updateParentSettings() {
        super.updateParentSettings()

        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.ic_close)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
        (activity as? ToolbarMap)?.setViewTitle(getString(R.string.fragment_title_filter_by_activity))
        (activity as? ToolbarMap)?.setOptionsMenu(R.menu.menu_notification_filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuNotificationClearAll) {
            (self.rv.adapter as? NotificationTypeFilterAdapter)?.clearFilters()
            updateFilterCount()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateFilterCount() {
        // Counts 0 if the adapter is not in place.
        val selectionCount = (self.rv.adapter as? NotificationTypeFilterAdapter)?.currentSelection?.count() ?: 0

        val text =
            when {
                selectionCount == 0 -> getString(R.string.notification_filter_view_all)
                selectionCount == 1 -> getString(R.string.notification_filter_apply_1_filter)
                else -> {
                    val string = getString(R.string.notification_filter_apply_multi_filter)
                    // For example, 3 selected fills the multi-filter text with 3.
                    String.format(string, selectionCount)
                }
            }

        self.buttonSave.setButtonText(text)
    }
}

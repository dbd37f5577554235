/*
 * Shows the signed-in user's notification feed as a list with an empty-state view, plus two pills
 * that open location and activity filter screens. The work starts in onStart, which wires the
 * observers, the pull-to-refresh and the pill clicks, and then asks the view model for the feed.
 * After that, the view model's viewState, filterData and filterState LiveData drive the render
 * methods. A full load replaces the list's adapter, and later pages, plus notifications pushed
 * through subscribed channels, are added to that same adapter.
 */
package ai.homebase.admin.ui.main.notification

import ai.homebase.admin.R
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.PillStyle
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.subscribeToChannels
import ai.homebase.common.extensions.android.unsubscribeFromChannels
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Notification
import ai.homebase.common.model.User
import ai.homebase.common.notification.NotificationLayoutManager
import ai.homebase.common.notification.adapter.NotificationAdapter
import ai.homebase.common.ui.INotificationUpdate
import ai.homebase.common.ui.base.UpdatingFragmentBase
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.NotificationAPI
import ai.homebase.homebase.ui.notification.NotificationVM

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.fragment_notification.*
import kotlinx.android.synthetic.main.fragment_notification.view.*

class NotificationFragment : UpdatingFragmentBase(), INotificationUpdate {

    // Scoped to the activity, so filter fragments opened from here can share this instance and its
    // filter data. If the fragment has no activity on first read, this stays null, because lazy
    // caches that null result.
    private val notificationVM by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(NotificationVM::class.java)
        }
    }

    // Read once, when the fragment is constructed, so a later change to the application's user is
    // not seen here; setUserVisibleHint reads the user fresh instead.
    val user: User? = ApplicationProxy.getApplication().user


    // The inflated root is kept in self, and every render method reaches its views through it, so
    // those methods must run only after this one.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, null).also {
            self = it
        }
    }

    override fun onStart() {
        super.onStart()
        setupViewModel()
        // The last-seen update waits two seconds, while the spinner is cleared and the feed is
        // reloaded at once, without waiting for that update.
        self.swipeRefresh?.setOnRefreshListener {
            delayAction(2000L) {
                user?.notificationFeed?.id?.let {
                    NotificationAPI.instance.updateLastSeenAt(it).subscribe()
                }
            }
            self.swipeRefresh.isRefreshing = false
            notificationVM?.getNotificationFeed(user?.notificationFeed?.id)
        }

        // Each filter screen is added on top through the activity's FragmentNavMap; if the
        // activity does not implement it, the click does nothing.
        pLocations.setClickListener(View.OnClickListener {
            val fragment = NotificationBuildingFilterFragment.newInstance()
            (activity as? FragmentNavMap)?.addFragment(
                fragment, NotificationBuildingFilterFragment.TAG,
                R.anim.slide_out_bottom,
                0,
                0,
                R.anim.slide_in_bottom
            )
        })

        pActivity.setClickListener(View.OnClickListener {
            val fragment = NotificationTypeFilterFragment.newInstance()
            (activity as? FragmentNavMap)?.addFragment(
                fragment, NotificationTypeFilterFragment.TAG,
                R.anim.slide_out_bottom,
                0,
                0,
                R.anim.slide_in_bottom
            )
        })

        // Runs on every start, so coming back to this screen fetches the feed again.
        notificationVM?.getNotificationFeed(user?.notificationFeed?.id)
    }

    // Called from each onStart. Observers tied to the view lifecycle are removed first, so
    // repeated starts do not stack duplicate callbacks.
    private fun setupViewModel() {
        viewLifecycleOwner.let {
            notificationVM?.viewState?.removeObservers(it)
            notificationVM?.filterData?.removeObservers(it)
            notificationVM?.filterState?.removeObservers(it)
            notificationVM?.viewState?.observe(
                it,
                Observer { state ->
                    when (state) {
                        is NotificationVM.State.Loading -> renderLoading()
                        is NotificationVM.State.LoadingNextPage -> renderLoadingNextPage()
                        is NotificationVM.State.Success -> renderSuccess(state.notifications, state.lastSeen)
                        is NotificationVM.State.SuccessNextPage -> renderSuccessNextPage(state.notifications)
                        is NotificationVM.State.Error -> renderError()
                        is NotificationVM.State.Empty -> renderEmpty()
                    }
                }
            )

            // Null data is ignored. Otherwise only the filter lists that are present relabel their
            // pill, and the feed is then reloaded so the new filters take effect.
            notificationVM?.filterData?.observe(it, Observer { data ->
                data?.let {
                    data.buildings?.let {
                        onLocationFilterUpdated(it)
                    }
                    data.types?.let {
                        onActivityFilterUpdated(it)
                    }
                    notificationVM?.getNotificationFeed(user?.notificationFeed?.id)
                }
            })

            notificationVM?.filterState?.observe(it, Observer {
                // Only an explicit true shows the pills; false or null hides both.
                if (it == true) {
                    this.pLocations.visible()
                    this.pActivity.visible()
                } else {
                    this.pLocations.gone()
                    this.pActivity.gone()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Channel subscriptions last only from resume to pause, so onNotificationReceived is
        // expected only while the screen is in front.
        subscribeToChannels()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeFromChannels()
    }

    // Does nothing until renderSuccess has installed a NotificationAdapter, because the safe cast
    // yields null before that.
    override fun onNotificationReceived(notification: Notification) {
        val adapter = self.rvNotifications.adapter as? NotificationAdapter
        adapter?.onNewNotification(notification)
    }

    // Each full load builds a fresh layout manager and adapter, which drops any pages added
    // earlier. The layout manager's callback requests the next page from the view model.
    private fun renderSuccess(notifications: ArrayList<Notification>, lastSeen: String) {
        self.emptyStateNotification.hide()
        self.rvNotifications.layoutManager =
            NotificationLayoutManager(requireContext()) { notificationVM?.getNextPageNotification() }
        self.rvNotifications.adapter =
            NotificationAdapter(
                lastSeen,
                notifications,
                resources,
                {},
                notificationVM?.notificationFilterData
            )
    }

    // Appends to the current adapter, then lets a parent UpdatingFragmentBase, if there is one,
    // reapply its toolbar settings.
    private fun renderSuccessNextPage(notifications: ArrayList<Notification>) {
        val adapter = self.rvNotifications.adapter as? NotificationAdapter
        adapter?.addData(notifications)
        (parentFragment as? UpdatingFragmentBase)?.updateParentSettings()
    }

    private fun renderLoading() {
        self.emptyStateNotification.showLoader()
    }

    // Adds the adapter's page-loading row while the next page is fetched.
    private fun renderLoadingNextPage() {
        val adapter = self.rvNotifications.adapter as? NotificationAdapter
        adapter?.addPageLoader()
    }

    // Error and empty share the same empty-state view and differ only in the text shown.
    private fun renderError() {
        self.emptyStateNotification.setPrimaryText(getString(R.string.something_went_wrong))
        self.emptyStateNotification.hideLoader(true)
    }

    private fun renderEmpty() {
        self.emptyStateNotification.setPrimaryText(getString(R.string.no_notifications))
        self.emptyStateNotification.hideLoader(true)
    }


    // An empty selection gives a light pill with the plain location label. One or more selected
    // ids give a dark pill whose text has the count formatted in; for example, three ids use
    // text_multi_location formatted with 3.
    private fun onLocationFilterUpdated(filters: List<Int>) {
        when (filters.size) {
            0 -> {
                self.pLocations.setPillStyle(PillStyle.Light)
                self.pLocations.setText(getString(R.string.text_location))
            }

            1 -> {
                self.pLocations.setPillStyle(PillStyle.Dark)
                self.pLocations.setText(String.format(getString(R.string.text_one_location), filters.size))
            }

            else -> {
                self.pLocations.setPillStyle(PillStyle.Dark)
                self.pLocations.setText(String.format(getString(R.string.text_multi_location), filters.size))
            }
        }
    }

    // Same rule as the location pill, applied to activity types: empty gives a light pill, and one
    // or more give a dark pill with the count formatted into the label.
    private fun onActivityFilterUpdated(filters: List<String>) {
        when (filters.size) {
            0 -> {
                self.pActivity.setPillStyle(PillStyle.Light)
                self.pActivity.setText(getString(R.string.text_actiivty))
            }

            1 -> {
                self.pActivity.setPillStyle(PillStyle.Dark)
                self.pActivity.setText(String.format(getString(R.string.text_one_activity), filters.size))
            }

            else -> {
                self.pActivity.setPillStyle(PillStyle.Dark)
                self.pActivity.setText(String.format(getString(R.string.text_multi_activity), filters.size))
            }
        }
    }

    // Sets the activity's toolbar to show the logo and the notification settings menu; this is
    // skipped if the activity does not implement ToolbarMap.
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.showToolBarLogo()
        (activity as? ToolbarMap)?.setOptionsMenu(R.menu.menu_notification_settings)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) updateParentSettings()
        // The feed is marked seen only when this page becomes the one shown to the user and its
        // view is visible, not merely when the pager flags it.
        if (isVisibleToUser && isVisible) {
            ApplicationProxy.getApplication().user?.notificationFeed?.id?.let {
                NotificationAPI.instance.updateLastSeenAt(it).subscribe()
            }
        }
    }

    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }

        /**
         * Simple class name of this fragment, exposed with newInstance for callers.
         */
        val TAG: String = NotificationFragment::class.java.simpleName
    }
}

/*
 * Shows the signed-in user's sessions in a list and lets them sign out of one session or all of
 * them. On start it observes the view model's viewState and maps Loading, Failed and Success onto
 * the empty-state view or the RecyclerView, then asks the view model to fetch the sessions. The
 * sign-out-all button opens a confirmation dialog. Its positive action asks the view model to end
 * every session, then logs the app out when the callback reports true or shows an error banner
 * when it reports false.
 */
package ai.homebase.common.ui.login

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.extensions.android.color
import ai.homebase.common.model.UserSession
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap.topBanner
import ai.homebase.common.ui.mappers.ToolbarMap

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class UserSessionsFragment : BackPressFragment() {
    /**
     * Created on first access and scoped to this fragment, so each onStart reuses the same view
     * model and its state.
     */
    val userSessionVM by lazy {
        ViewModelProviders.of(this).get(SessionViewModel::class.java)
    }

    companion object {
        val TAG: String = UserSessionsFragment::class.java.simpleName

        fun newInstance(): UserSessionsFragment {
            return UserSessionsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_user_sessions, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // onStart runs each time the fragment becomes visible, so old observers are cleared first.
        // Without this, every restart would add another observer and each state would be rendered
        // more than once.
        userSessionVM.viewState.removeObservers(this)
        userSessionVM.viewState.observe(this, Observer { state ->
            when (state) {
                is SessionViewModel.State.Loading -> renderLoading()
                is SessionViewModel.State.Failed -> renderFailed()
                is SessionViewModel.State.Success -> renderSuccess(state.sessions)
            }
        })

        // The fetch starts after the observer is attached, so the states it posts reach the render
        // methods.
        userSessionVM.getSessions()

        self.findViewById<HBButton>(R.id.buttonSignOutAll).setClickListener(View.OnClickListener {
            var signOutDialog = AlertDialog.Builder(context)
                    .setMessage(getString(R.string.do_you_want_to_sign_out_of_all_devices))
                    .setPositiveButton(getString(R.string.sign_out_all), { _, _ ->
                        userSessionVM.signOutAllSessions {
                            if (it) {
                                ApplicationProxy.application.logout()
                            } else {
                                (activity as? topBanner)?.displayTopBanner(getString(R.string.failed_sign_out_all_sessions_try_again), true)
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, { _, _ ->
                    })
                    .create()
            signOutDialog.show()
            // The positive button is recoloured only after show(), because the dialog's buttons
            // exist only once it has been shown.
            context?.let { signOutDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it.color(R.color.homebase_red)) }
        })
    }

    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setViewTitle(getString(R.string.title_sessions_fragment))
    }

    private fun renderLoading() {
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
    }

    private fun renderFailed() {
        self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
    }

    private fun renderSuccess(sessions: List<UserSession>?) {
        // The adapter needs the current session id to mark this device
        val currentSessionId = ApplicationProxy.application.user?.sessionData?.sessionId ?: run {
           // Without a current session id the list is not built. The empty state's button is
           // hidden, the failed view is shown, and the return skips the rest.
           self.findViewById<HBEmptyState>(R.id.emptyState).hideButton()
            renderFailed()
            return
        }
        self.findViewById<RecyclerView>(R.id.rvSessions).let {
            it.layoutManager = LinearLayoutManager(context)
            // A null session list becomes an empty one. The tap callback hands the chosen session
            // to the view model to sign it out. The layout manager and adapter are replaced on
            // every Success.
            it.adapter = UserSessionAdapter(currentSessionId, sessions.orEmpty()) {
                userSessionVM.signOutSession(it)
            }
        }
        // The empty state is hidden only after the adapter is set, so the list takes its place.
        self.findViewById<HBEmptyState>(R.id.emptyState).hide()
    }

}

/*
 * Shows a lock's synced user fobs and its last sync date, and lets the user retry the load or go
 * on to a sync step. The device comes in through the arguments, and the lazy lock property swaps
 * in the activity's copy when DeviceNav returns one. The view model exists only if a user is
 * signed in when it is first read; otherwise it is null and every call through it does nothing.
 * onStart calls updateParentSettings, which calls init(lock), and then observes syncDate and
 * fobState. Those observers switch between the loader, the empty state and the fob list.
 */
package ai.homebase.iot.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.extensions.android.interfaces.IPermissionControl
import ai.homebase.common.model.Device
import ai.homebase.common.model.Lock
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.BottomMenuMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.lock.adapter.UserFobAdapter
import ai.homebase.iot.lock.fragment.splitscreen.SchlageDatabaseFragment
import ai.homebase.iot.lock.vm.TelmetiaSyncViewModel
import ai.homebase.iot.lock.vm.TelmetiaSyncViewModelFactory
import ai.homebase.iot.navigators.DeviceNav

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

class TelmetiaSyncFragment : BackPressFragment() {

    companion object {
        val TAG: String = TelmetiaSyncFragment::class.java.simpleName
        /**
         * The key is prefixed with this class's TAG, so it differs from the Brivo fragment's key.
         */
        val DEVICE_KEY: String = "$TAG:DEVICE"

        fun newInstance(device: Device): TelmetiaSyncFragment {
            val fragment = TelmetiaSyncFragment()
            val args = Bundle()
            args.putParcelable(DEVICE_KEY, device)
            fragment.arguments = args
            return fragment
        }
    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Kotlin's lazy also caches a null result. If no user exists on first access, the view model
     * stays null for the life of this fragment instance. Passing this as the owner scopes the view
     * model to the fragment.
     */
    private val telmetiaSyncViewModel: TelmetiaSyncViewModel? by lazy {
        val application: Application = ApplicationProxy.application
        ApplicationProxy.application.user?.let { user ->
            ViewModelProviders.of(this, TelmetiaSyncViewModelFactory(application, lock, user.typedUser))
                    .get(TelmetiaSyncViewModel::class.java)
        }
    }

    private val lock: Lock by lazy {
        val device: Lock = arguments!!.getParcelable(DEVICE_KEY) as Lock

        // Prefer the activity's current copy of the lock, falling back to the passed-in one
        if (activity != null) {
            val deviceNav = activity as DeviceNav
            // The cast to DeviceNav throws if the activity does not implement it. A null or
            // non-Lock result falls back to the argument copy. The copy chosen on first access is
            // the one that is kept.
            deviceNav.getDevice(device) as? Lock ?: device
        } else {
            device
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_telmetia_sync, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // This call starts loading through init(lock) before the observers below are attached.
        updateParentSettings()
        // The loader stays up until fobState reports Complete or Error.
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()

        self.findViewById<TextView>(R.id.tvUnitName).text = lock.name
        self.findViewById<HBButton>(R.id.hbButtonStart).setClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val hbActivity = activity
                if (hbActivity != null) {
                    val perm = hbActivity as IPermissionControl
                    // Without Bluetooth permission, this listener does nothing.
                    if (perm.hasBluetoothPermissions()) {
                        (hbActivity as BottomMenuMap).startMenuFragment(SchlageDatabaseFragment.newInstance(lock), SchlageDatabaseFragment.TAG)
                    }
                }
            }
        })
        self.findViewById<HBEmptyState>(R.id.emptyState).setButtonClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The retry calls the no-argument init, not init(lock).
                telmetiaSyncViewModel?.init()
            }
        })

        // onStart runs on every start, so old observers are removed first to avoid adding
        // duplicates on the same owner.
        telmetiaSyncViewModel?.syncDate?.removeObservers(this)
        telmetiaSyncViewModel?.syncDate?.observe(this, Observer<String?> {
            // A null date leaves the previous secondary text unchanged.
            if (it != null) {
                self.findViewById<HBDeviceLine>(R.id.hblStatus).setSecondaryText(it)
            }
        })

        telmetiaSyncViewModel?.fobState?.removeObservers(this)
        telmetiaSyncViewModel?.fobState?.observe(this, Observer<TelmetiaSyncViewModel.FobState> {
            when(it) {
                is TelmetiaSyncViewModel.FobState.Loading -> {
                    self.findViewById<RecyclerView>(R.id.rvUserFobs).visibility = View.GONE
                    self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
                }
                is TelmetiaSyncViewModel.FobState.Complete -> {
                    // An empty list leaves the empty state showing with its loader hidden, and the
                    // list stays hidden from the Loading branch.
                    if (it.fobs.isEmpty()) {
                        self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
                    } else {
                        // A new layout manager and adapter are set on each Complete, so the whole
                        // list is replaced rather than updated.
                        self.findViewById<RecyclerView>(R.id.rvUserFobs).layoutManager = LinearLayoutManager(context)
                        self.findViewById<RecyclerView>(R.id.rvUserFobs).adapter = UserFobAdapter(it.fobs)
                        self.findViewById<RecyclerView>(R.id.rvUserFobs).visibility = View.VISIBLE
                        self.findViewById<HBEmptyState>(R.id.emptyState).hide()
                    }
                }
                is TelmetiaSyncViewModel.FobState.Error ->
                    self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // The disposables are cleared on pause, not disposed, so the container can still take new
        // work after resume.
        compositeDisposable.clear()
    }

    override fun updateParentSettings() {
        val hbActivity = activity ?: return
        (hbActivity as ToolbarMap).setViewTitle(getString(R.string.fragment_title_telmetia_sync))
        hbActivity.setOptionsMenu(0)
        // Each call to this method starts another init with the cached lock.
        telmetiaSyncViewModel?.init(lock)
    }
}

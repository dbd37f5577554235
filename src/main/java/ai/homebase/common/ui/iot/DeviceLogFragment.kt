/*
 * Shows the log history of one device. newInstance stores the device in the arguments, and
 * onViewCreated reads it back and requests the logs. A successful response builds a
 * DeviceLogAdapter for the RecyclerView and hides the empty-state loader. The request goes to the
 * tenant or the admin endpoint depending on the signed-in user's type, and results arrive on the
 * main thread. mLogsPending and compositeDisposable work together across the lifecycle: onPause
 * drops any in-flight subscription, and onResume starts a new request if one was left unfinished.
 */
package ai.homebase.common.ui.iot

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.R
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.model.Device
import ai.homebase.common.model.Tenant
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.DeviceLog
import ai.homebase.homebase.network.GetDeviceLogResponse
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class DeviceLogFragment : BackPressFragment() {
    private var compositeDisposable = CompositeDisposable()
    /**
     * True from the moment a request starts until it succeeds, fails or errors; stays true when
     * onPause cancels the request.
     */
    private var mLogsPending = false
    private var mDevice: Device? = null
    private var mAdapter: DeviceLogAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null

    companion object {
        val TAG = DeviceLogFragment::class.java.simpleName
        val DEVICE_KEY = TAG + "DEVICE"
        fun newInstance(device: Device): Fragment {
            val fragment = DeviceLogFragment()
            val args = Bundle()
            args.putParcelable(DEVICE_KEY, device)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_device_log, null)
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDevice = arguments?.getParcelable(DEVICE_KEY)
        getLogs()
    }

    override fun onResume() {
        super.onResume()
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is needed
        // if it has been disposed.
        if (compositeDisposable.isDisposed) compositeDisposable = CompositeDisposable()
        // The size check prevents a second request on first display, because onViewCreated has
        // already added its subscription before onResume runs.
        if (mLogsPending && compositeDisposable.size() == 0) getLogs()

        if (activity != null) {
            (activity as ToolbarMap).setOptionsMenu(0)
            (activity as ToolbarMap).setNavigationIcon(R.drawable.homebase_navigation_back_black)
        }
    }

    override fun onPause() {
        super.onPause()
        // clear() disposes the current subscriptions but leaves the container reusable, unlike
        // dispose().
        compositeDisposable.clear()
    }

    // Get logs from backend
    private fun getLogs() {
        val user = ApplicationProxy.application.user
        // If the user, the device or its identifier is missing, nothing is requested, no loader is
        // shown and mLogsPending stays false.
        if (user != null && mDevice != null && mDevice!!.identifier != null) {
            val observable = if (user.typedUser is Tenant) {
                DeviceService.instance.getDeviceLogs(mDevice!!.identifier!!, user.userId)
            } else {
                DeviceService.instance.getAdminDeviceLogs(mDevice!!.identifier!!, user.userId)
            }
            // Set before subscribing so that an onPause which clears the subscription leaves the
            // request marked as unfinished.
            mLogsPending = true
            self.findViewById<HBEmptyState>(R.id.hbEmptyState).showLoader()
            compositeDisposable.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object: CallbackWrapper<GetDeviceLogResponse>() {
                    override fun onSuccess(body: GetDeviceLogResponse) {
                        mLogsPending = false
                        body.deviceLogs?.let { logs -> registerAdapter(logs) }
                    }

                    override fun onFailure() {
                        mLogsPending = false
                        if (context == null) {
                            // Fragment has been destroyed already
                            return
                        }
                        self.findViewById<HBEmptyState>(R.id.hbEmptyState).hideLoader(true)
                    }

                    override fun onError(e: Throwable) {
                        // Errors are handled exactly like failures: the pending flag is cleared
                        // and the loader is hidden.
                        onFailure()
                    }

                }))
        }
    }

    private fun registerAdapter(logs: List<DeviceLog>) {
        // Generate list data
        mAdapter = DeviceLogAdapter(logs)
        mLayoutManager = LinearLayoutManager(context)
        self.findViewById<RecyclerView>(R.id.recyclerViewDeviceLog).layoutManager = mLayoutManager
        self.findViewById<RecyclerView>(R.id.recyclerViewDeviceLog).adapter = mAdapter

        // Hide loader since now we have data
        self.findViewById<HBEmptyState>(R.id.hbEmptyState).hide()
    }

}

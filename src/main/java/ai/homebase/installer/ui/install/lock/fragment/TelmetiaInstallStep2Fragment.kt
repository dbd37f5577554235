/*
 * Runs the second lock-install step: a list that fills with devices from a scan, where tapping a
 * row hands that device to the view model shared with the parent fragment. onStart sets up the
 * list and the scan button. A tap starts a scan only when the host activity is a
 * BasePermissionActivity reporting Bluetooth permissions and an app configuration, a user and a
 * context all exist; otherwise it does nothing. The scan runs through step2VM.startLockScan, whose
 * callbacks add each found device to the adapter and switch the button's loader on and off, and
 * that loading state blocks overlapping scans.
 */
package ai.homebase.installer.ui.install.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBButton
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.base.BasePermissionActivity
import ai.homebase.installer.R
import ai.homebase.installer.ui.install.lock.adapter.LockScanAdapter
import ai.homebase.installer.ui.install.lock.vm.InstallLockS2VM
import ai.homebase.installer.ui.install.lock.vm.InstallLockVM
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TelmetiaInstallStep2Fragment : BackPressFragment() {

    companion object {
        val TAG: String = TelmetiaInstallStep2Fragment::class.java.simpleName

        fun newInstance() = TelmetiaInstallStep2Fragment()
    }

    // Shared with the parent fragment; null when there is no parent
    private val installLockVM: InstallLockVM? by lazy {
        // Because the value is lazy, the parent lookup happens once, on first use, and a null
        // result then stays for this fragment's lifetime.
        run {
            parentFragment?.let { parentFragment ->
                ViewModelProviders.of(parentFragment).get(InstallLockVM::class.java)
            } ?: let {
                null
            }
        }
    }

    /**
     * Scoped to this fragment rather than to the parent, unlike installLockVM.
     */
    internal val step2VM by lazy {
        ViewModelProviders.of(this).get(InstallLockS2VM::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_install_lock_2, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so each start installs a new, empty adapter and drops rows from an
        // earlier scan.
        self.findViewById<RecyclerView>(R.id.rvScanDevices).layoutManager = LinearLayoutManager(this.context)
        self.findViewById<RecyclerView>(R.id.rvScanDevices).adapter = LockScanAdapter {
            // With no parent view model the safe call drops the selection without any effect.
            installLockVM?.setDevice(it)
        }
        self.findViewById<HBButton>(R.id.buttonScan).setClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ((this@TelmetiaInstallStep2Fragment.activity) as? BasePermissionActivity)?.let {
                    // Without permission the tap does nothing, and no permission request is made
                    // from here.
                    if (it.hasBluetoothPermissions()) {

                        (ApplicationProxy.application.appConfiguration)?.let { apiConfiguration ->

                            ApplicationProxy.application.user?.let { user ->
                                this@TelmetiaInstallStep2Fragment.context?.let { context ->

                                    // Ignore taps while a scan is already running
                                    if (self.findViewById<HBButton>(R.id.buttonScan).isLoading()) return

                                    (self.findViewById<RecyclerView>(R.id.rvScanDevices).adapter as? LockScanAdapter)?.let { lockAdapter ->
                                        lockAdapter.clearData()
                                    }

                                    // The adapter is cleared before this call so a new scan never
                                    // mixes with old rows. The callbacks look up views through
                                    // self each time they fire, so they act on whatever view self
                                    // holds at that moment.
                                    step2VM.startLockScan(
                                        context,
                                        user,
                                        apiConfiguration,
                                        onDeviceFound = {
                                            (self.findViewById<RecyclerView>(R.id.rvScanDevices).adapter as? LockScanAdapter)?.let { lockAdapter ->
                                                lockAdapter.addDevice(it)
                                            }
                                        },
                                        isScanning = {
                                            if (it)
                                                self.findViewById<HBButton>(R.id.buttonScan).startLoading()
                                            else
                                                self.findViewById<HBButton>(R.id.buttonScan).stopLoading()
                                        })
                                }
                            }
                        }
                    }
                }
            }
        })
    }


}

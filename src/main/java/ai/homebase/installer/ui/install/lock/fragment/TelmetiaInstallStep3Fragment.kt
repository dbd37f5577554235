/*
 * Shows the details of a lock held by the parent install flow, lets the user rename it, and
 * creates it on a hub. The hub id comes from the arguments bundle built by newInstance, and the
 * lock and supported lock types come from a view model scoped to the parent fragment. onStart
 * registers a device observer that binds the labels and wires the save button, and onStop removes
 * it, so the bindings only refresh between those two calls. Saving posts through the create use
 * case and, on success, asks the parent to refresh devices and move to the completion step.
 */
package ai.homebase.installer.ui.install.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.model.getFullName
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.install.lock.vm.InstallLockVM
import ai.homebase.installer.usecase.UCCreateTelmetiaLock

import telmetia.schlage.ble.enums.ModelType
import telmetia.schlage.ble.model.SimpleLock

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson

import kotlinx.android.synthetic.main.dialog_change_name.*
import kotlinx.android.synthetic.main.dialog_change_name.view.*
import kotlinx.android.synthetic.main.fragment_install_lock_3.view.*

class TelmetiaInstallStep3Fragment : BackPressFragment() {

    companion object {

        val TAG: String = TelmetiaInstallStep3Fragment::class.java.simpleName
        /**
         * The key is prefixed with the class's simple name, giving
         * "TelmetiaInstallStep3Fragment:HUB_ID".
         */
        val HUB_ID_KEY = "$TAG:HUB_ID"

        fun newInstance(hubId: Int) = TelmetiaInstallStep3Fragment().apply {
            arguments = Bundle().apply {
                putInt(HUB_ID_KEY, hubId)
            }
        }
    }

    // Read lazily on first use; the fragment must be created through newInstance, because missing
    // arguments throw on the !! and a non-Int value fails the cast.
    private val hubId: Int by lazy { arguments!!.get(HUB_ID_KEY) as Int }

    // Scoped to the parent fragment so every step under the same parent shares one instance; with
    // no parent it stays null and neither observing nor saving happens.
    private val installLockVM: InstallLockVM? by lazy {
        parentFragment?.let { ViewModelProviders.of(it).get(InstallLockVM::class.java) }
    }

    // Keeps the exact observer added in onStart so onStop can remove that one and no other.
    private var deviceObserver: Observer<SimpleLock>? = null

    // Stores the root in self, which the observer and the rename dialog read to reach the labels
    // and the save button.
    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup? , savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_install_lock_3, null).also {
                self = it
            }

    override fun onStart() {
        super.onStart()
        val user = ApplicationProxy.application.user
        // Each early return here skips the observer, leaving the labels blank and the save button
        // without a listener.
        if (user == null) return
        val appConfiguration = ApplicationProxy.application.appConfiguration ?: return
        val owner = parentFragment ?: return
        // Observed with the parent as lifecycle owner while this fragment is started. Each new lock
        // rebinds the labels and replaces both click listeners, while null emissions are ignored.
        installLockVM?.device?.observe(owner, object : Observer<SimpleLock> {
            override fun onChanged(lock: SimpleLock?) {
                lock?.let {
                    self.itemDeviceName.setDescriptionText(lock.name)
                    self.itemSerialNumber.setDescriptionText(lock.serialNumber)
                    self.itemDeviceType.setDescriptionText(lock.modelType.simpleName)
                    self.itemInstalledBy.setDescriptionText(user.getFullName())
                    self.itemDeviceName.setOnClickListener {
                        startNameChangeDialog()
                    }
                    self.buttonSave.setClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            installLockVM?.let {
                                val lockTypes = it.lockTypes
                                // When lock types are not loaded yet, a tap only starts fetching
                                // them, and nothing is created until a later tap finds them.
                                if (lockTypes != null) {
                                    // Match the lock's advertised model against the supported lock types
                                    val type = lockTypes.firstOrNull { it.advertisementValue == lock.modelType.valueToString() }
                                    // With no matching type, the else branch shows a banner with
                                    // the model type serialized by Gson instead of creating the
                                    // lock.
                                    if (type != null) {
                                        UCCreateTelmetiaLock.postCreateTelmetiaLock(
                                                serialNumber = lock.serialNumber ,
                                                hubId = hubId ,
                                                lockTypeId = type.id ,
                                                adminId = user.userId ,
                                                deviceName = self.itemDeviceName.getDescriptionText()) {
                                            // The result callback can arrive after the fragment is
                                            // detached, and this guard keeps it from touching
                                            // views or resources then.
                                            if (!isAdded) return@postCreateTelmetiaLock
                                            when (it) {
                                                is ApiResult.InProgress -> {
                                                    self.buttonSave.startLoading()
                                                }
                                                is ApiResult.Failure -> {
                                                    (activity as? SnackBarMap.topBanner)?.displayTopBanner(getString(R.string.failed_to_create_lock) , true)
                                                    self.buttonSave.stopLoading()
                                                }
                                                is ApiResult.Success<*> -> {
                                                    // fetchUnitDevices runs before the switch to the
                                                    // completion step; both calls are skipped if the
                                                    // parent is not a TelmetiaInstallFragment.
                                                    self.buttonSave.stopLoading()
                                                    (parentFragment as? TelmetiaInstallFragment)?.fetchUnitDevices()
                                                    (parentFragment as? TelmetiaInstallFragment)?.startInstallCompleteFragment()
                                                }
                                            }
                                        }
                                    } else {
                                        (activity as? SnackBarMap.topBanner)?.displayTopBanner(String.format(getString(R.string.formatted_unsupported_lock_type_str) , Gson().toJson(lock.modelType, ModelType::class.java)) , true)
                                    }
                                } else {
                                    // The lock types come from the Telmetia URL in the app
                                    // configuration.
                                    it.getLockTypes(appConfiguration.telmetiaLockApiUrl)
                                }
                            }
                        }
                    })
                }
            }
        }.also { deviceObserver = it })
    }

    override fun onStop() {
        // The observer was registered with the parent as owner, so it is not removed when this
        // fragment stops; without this, each onStart would stack another observer.
        deviceObserver?.let { installLockVM?.device?.removeObserver(it) }
        deviceObserver = null
        super.onStop()
    }

    // Renaming only changes the label text; the new name is sent when save reads that label.
    private fun startNameChangeDialog() {
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
                .setPositiveButton(getString(R.string.ok) , null)
                .setNegativeButton(getString(R.string.cancel) , null)
        val nCv = LayoutInflater.from(context).inflate(R.layout.dialog_change_name, null)
        nCv.ilEditName.setInputText(self.itemDeviceName.getDescriptionText())
        nCv.ilEditName.requestFocus()
        builder.setView(nCv)
        // The positive button's listener is replaced after show because getButton returns the
        // button only once the dialog is shown, and replacing it keeps the dialog open until the
        // handler dismisses it.
        val dialog = builder.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Copies the edited text into the device-name label, which the save click passes
                // as deviceName.
                self.itemDeviceName.setDescriptionText(dialog.ilEditName.getInputText())
                dialog.dismiss()
            }
        })
    }
}

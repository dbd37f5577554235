/*
 * Runs a lock database transfer through a shared lock view model and shows its progress in a
 * bottom sheet. newInstance stores the lock and a full-sync flag in the fragment arguments, and
 * the flag picks which transfer sequence is run. On each start the fragment wires its buttons,
 * resets the view, attaches a single observer to the view model's state stream and only then
 * starts the task. Setup errors go to dedicated status setters, Message and Error states rewrite
 * the title and status text, and task updates go to onNewStatus, which ends the run on transfer
 * success or failure.
 */
package ai.homebase.iot.lock.fragment.splitscreen

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.android.setVisible
import ai.homebase.common.model.Lock
import ai.homebase.common.services.HapticService
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.base.LockBottomBase
import ai.homebase.iot.lock.vm.BaseLockVM
import ai.homebase.iot.lock.vm.BaseLockVM.SchlageState
import ai.homebase.iot.lock.vm.LockViewModel
import ai.homebase.iot.lock.vm.LockViewModelFactory
import ai.homebase.iot.navigators.DeviceNav

import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.enums.TaskStatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class SchlageDatabaseFragment : LockBottomBase() {

    companion object {
        val TAG = SchlageDatabaseFragment::class.java.simpleName
        val DEVICE_KEY = LockBottomBase.DEVICE_KEY
        /**
         * Argument key built from TAG, so with TAG "SchlageDatabaseFragment" the key is
         * "SchlageDatabaseFragment:FULL_SYNC".
         */
        val FULL_SYNC: String = "${TAG}:FULL_SYNC"

        /**
         * Passing false for isFullSync selects the update sequence instead of the full transfer.
         */
        fun newInstance(lock: Lock, isFullSync: Boolean = true): SchlageDatabaseFragment {
            return SchlageDatabaseFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DEVICE_KEY, lock)
                    putBoolean(FULL_SYNC, isFullSync)
                }
            }
        }
    }

    /**
     * Resolved once on first use. requireNotNull throws if the fragment has no arguments, and a
     * missing flag counts as a full sync, matching the default in newInstance.
     */
    private val taskSequence: TelmetiaSequence by lazy {
        requireNotNull(arguments).let {
            if (it.getBoolean(FULL_SYNC, true)) {
                TelmetiaSequence.AuthDatabaseTransferWithConfig
            } else {
                TelmetiaSequence.AuthDatabaseTransferUpdateWithConfig
            }
        }
    }

    /**
     * Null when there is no signed-in user or no app configuration, and lazy caches that null.
     * Every use goes through ?., so in that case no task is started and no state is observed. The
     * provider is scoped to this fragment, so repeated starts reuse the same LockViewModel.
     */
    private val engageViewModel by lazy {
        val application = ApplicationProxy.application
        ApplicationProxy.application.user?.let { user ->
            ApplicationProxy.application.appConfiguration?.let {
                ViewModelProviders.of(
                    this,
                    LockViewModelFactory(application, lock, user.typedUser, it)
                )
                    .get(LockViewModel::class.java)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so layout params on the layout's root are not applied
        // against the container.
        self = inflater.inflate(
            R.layout.fragment_lock_telmetia_bottom,
            null
        )
        return self
    }

    /**
     * Called from onStart, so the listeners are set again on every start. Retry resets the view
     * before starting the same sequence again.
     */
    private fun setupButtonListeners() {
        self.findViewById<HBButton>(R.id.buttonClose)
            .setClickListener { dismiss() }
        self.findViewById<HBButton>(R.id.buttonRetry)
            .setClickListener {
                resetViewForRetry()
                engageViewModel?.startSchlageTask(taskSequence)
            }
        self.findViewById<HBPillButton>(R.id.pillErrorCode)
            .setClickListener {
                showViewErrorDialog()
            }
    }

    override fun onStart() {
        super.onStart()

        setupButtonListeners()
        resetViewForRetry()

        // Clearing earlier observers first keeps exactly one observer per start. Without it, each
        // restart would add another observer and every state would be handled several times.
        engageViewModel?.schlageState?.removeObservers(this)
        engageViewModel?.schlageState?.observe(this, Observer<BaseLockVM.SchlageState> {
            it?.let {
                when (it) {
                    is SchlageState.ErrorTelmetiaUserMissing ->
                        setStatusTelmetiaUserInvalid()
                    is SchlageState.ErrorBleNotAvailable ->
                        setStatusRequiresBluetooth()
                    is SchlageState.ErrorBleNotEnabled ->
                        setStatusRequiresBluetoothEnabled()
                    is SchlageState.ErrorLocationNotEnabled ->
                        setStatusRequiresLocation()
                    is SchlageState.ErrorInvalidSerialNumber ->
                        setStatusInvalidSerialNumber()
                    is SchlageState.Message -> {
                        updateTitle(it.title)
                        updateStatus(it.message)
                    }
                    is SchlageState.Error -> {
                        // Stored before the views change. The pill below is shown only when this
                        // session id is non-null.
                        errorSessionId = it.sessionId

                        updateTitle(it.title)
                        updateStatus(it.message)

                        // Show the error code pill instead of the description when a session id exists
                        self.findViewById<TextSwitcher>(R.id.textViewLockDescription).setVisible(it.sessionId == null)
                        self.findViewById<HBPillButton>(R.id.pillErrorCode).setVisible(it.sessionId != null)

                        // An error stops the spinner, switches the bar to the error style and
                        // offers retry.
                        self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
                        self.findViewById<HBProgressBar>(R.id.progressBar)
                            .setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)
                        showRetryButton()
                    }
                    is SchlageState.TaskUpdate -> onNewStatus(it.task)
                }
            }
        })

        // The task starts last, after the observer is attached, so that its states reach the
        // handler above.
        engageViewModel?.startSchlageTask(taskSequence)
    }

    /**
     * Only four statuses are handled, and all others are ignored. Success and failure both call
     * markAsComplete and stop the spinner. Only success clears updateRequired and persists the
     * lock.
     */
    private fun onNewStatus(task: TaskStatus) {
        when (task) {
            TaskStatus.DatabaseTransferSuccess -> {
                engageViewModel?.markAsComplete()
                self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
                self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(
                    HBProgressBar.ProgressBarStyle.Complete)
                val message = getString(R.string.engage_database_success_title)
                updateTitle(message)
                updateStatus(getString(R.string.engage_database_success_message))
                HapticService.doDoubleVibrate(context) // Success - Double vibrate
                // Cleared before saving so the stored lock records that the sync is done. The save
                // happens only when the hosting activity is a DeviceNav; otherwise it is skipped
                // silently.
                lock.updateRequired = false
                (activity as? DeviceNav)?.saveDevice(lock)
                HBAnalytics.Lock.Schlage.onDatabaseSync(true, false)
            }
            // Unlike an Error state, this branch does not call showRetryButton or change the pill
            // visibility.
            TaskStatus.DatabaseTransferFailure -> {
                engageViewModel?.markAsComplete()
                self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
                self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(
                    HBProgressBar.ProgressBarStyle.Error)
                updateTitle(getString(R.string.something_went_wrong))
                updateStatus(getString(R.string.something_went_wrong_try_again))
                HBAnalytics.Lock.Schlage.onDatabaseSync(false, false)
            }
            // Authentication results are only reported to analytics and leave the view unchanged.
            TaskStatus.AuthenticateSuccess ->
                HBAnalytics.Lock.Schlage.onAuthenticate(true)
            TaskStatus.AuthenticatingFailure -> {
                HBAnalytics.Lock.Schlage.onAuthenticate(false)
            }
            else -> {
            }
        }
    }
}

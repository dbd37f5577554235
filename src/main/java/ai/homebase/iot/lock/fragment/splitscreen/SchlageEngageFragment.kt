/*
 * Runs a Schlage engage task for one lock in a bottom sheet and shows its progress. Each onStart
 * wires the buttons, resets the view and subscribes to schlageState from two view models. It then
 * either starts the task sequence through LockViewModel or, when a stored BLE credential lists
 * this lock, passes that payload to BLECredentialVM. Both LiveData streams feed one handler: setup
 * errors show prompts, messages and errors update the text, and task updates log analytics and
 * show the final result.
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
import ai.homebase.common.ui.mappers.SplitScreenVideoMap
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.base.LockBottomBase
import ai.homebase.iot.lock.vm.BLECredentialVM
import ai.homebase.iot.lock.vm.BLECredentialViewModelFactory
import ai.homebase.iot.lock.vm.BaseLockVM
import ai.homebase.iot.lock.vm.LockViewModel
import ai.homebase.iot.lock.vm.LockViewModelFactory

import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.enums.TaskStatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class SchlageEngageFragment : LockBottomBase() {

	companion object {

		val TAG = SchlageEngageFragment::class.java.simpleName

		val DEVICE_KEY = LockBottomBase.DEVICE_KEY
		/**
		 * Built from TAG, so this argument key stays specific to this class and does not clash
		 * with the shared DEVICE_KEY.
		 */
		val VIEW_KEY = "$TAG:VIEW"

		/**
		 * The lock is stored under the base class's DEVICE_KEY. The flag is read back lazily by
		 * isFromController and sent with the engage analytics.
		 */
		fun newInstance(lock: Lock, fromControllerView: Boolean): SchlageEngageFragment {
			val fragment = SchlageEngageFragment()
			val args = Bundle()
			args.putParcelable(DEVICE_KEY, lock)
			args.putBoolean(VIEW_KEY, fromControllerView)
			fragment.arguments = args
			return fragment
		}
	}

	private val taskSequence = TelmetiaSequence.AuthEngageConfig
	/**
	 * Null when the application has no user or no appConfiguration. In that case every
	 * engageViewModel?. call below is skipped, so the sequence is never started.
	 */
	private val engageViewModel: LockViewModel? by lazy {
		ApplicationProxy.getApplication().user?.let { user ->
			ApplicationProxy.getApplication().appConfiguration?.let { appConfig ->
				ViewModelProviders.of(
						this,
						LockViewModelFactory(ApplicationProxy.getApplication(), lock, user.typedUser, appConfig))
						.get(LockViewModel::class.java)
			}
		}
	}
	/**
	 * Scoped to the activity rather than the fragment, so other fragments in the same activity
	 * share this instance. It is null while the fragment is not attached.
	 */
	private val bleCredentialVM: BLECredentialVM? by lazy {
		activity?.let { activity ->
			ViewModelProviders.of(
					activity,
					BLECredentialViewModelFactory(ApplicationProxy.getApplication(), lock))
					.get(BLECredentialVM::class.java)
		}
	}
	/**
	 * Throws if the fragment was created without arguments, as happens when newInstance is not
	 * used.
	 */
	private val isFromController: Boolean by lazy { arguments!![VIEW_KEY] as Boolean }

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The view is stored in self, which every later lookup in this class reads. It is inflated
		// without a parent.
		self = inflater.inflate(R.layout.fragment_lock_telmetia_bottom, null)
		return self
	}

	private fun setupButtonListeners() {
		self.findViewById<HBButton>(R.id.buttonClose).setClickListener {
			dismiss()
		}
		// Retry always restarts through engageViewModel, even when the first attempt used the
		// stored BLE credential.
		self.findViewById<HBButton>(R.id.buttonRetry).setClickListener {
			resetViewForRetry()
			engageViewModel?.startSchlageTask(taskSequence)
		}
		self.findViewById<HBPillButton>(R.id.pillErrorCode).setClickListener {
			showViewErrorDialog()
		}
	}

	override fun onStop() {
		super.onStop()
		// Stops the engage task when stopped; onStart starts a new one.
		engageViewModel?.stop()
	}

	override fun onStart() {
		super.onStart()
		setupButtonListeners()
		resetViewForRetry()
		// Runs after resetViewForRetry so that the first-time welcome text replaces the reset
		// title and description.
		if (!ApplicationProxy.getApplication().isFirstEngageComplete) {
			requireView().findViewById<TextSwitcher>(R.id.textViewLockTitle).setCurrentText(getString(R.string.engage_first_welcome))
			requireView().findViewById<TextSwitcher>(R.id.textViewLockDescription).setCurrentText(getString(R.string.engage_first_description))
		}
		// observeEngageState removes this fragment's earlier observers first. Without that, each
		// stop/start cycle would add another observer and handle every state twice.
		observeEngageState(engageViewModel?.schlageState)
		observeEngageState(bleCredentialVM?.schlageState)
		// The stored BLE credential is used only if it grants access to this lock
		val payload = ApplicationProxy.getApplication().userPreferences.bleCredPayload
				.takeIf { ApplicationProxy.getApplication().userPreferences.bleCredAccessInfo?.lockList?.contains(lock.id) == true }
		// takeIf yields null when the access info is missing or its lockList lacks lock.id. In
		// either case the task falls back to the regular sequence.
		if (payload == null)
			engageViewModel?.startSchlageTask(taskSequence)
		else
			bleCredentialVM?.accessDevice(lock, payload)
	}

	private fun observeEngageState(state: MutableLiveData<BaseLockVM.SchlageState>?) {
		state?.removeObservers(this)
		state?.observe(this, Observer<BaseLockVM.SchlageState> {
			// Null emissions are ignored.
			it?.also {
				when (it) {
					is BaseLockVM.SchlageState.ErrorTelmetiaUserMissing -> setStatusTelmetiaUserInvalid()
					is BaseLockVM.SchlageState.ErrorBleNotAvailable -> setStatusRequiresBluetooth()
					is BaseLockVM.SchlageState.ErrorBleNotEnabled -> setStatusRequiresBluetoothEnabled()
					is BaseLockVM.SchlageState.ErrorLocationNotEnabled -> setStatusRequiresLocation()
					is BaseLockVM.SchlageState.ErrorInvalidSerialNumber -> setStatusInvalidSerialNumber()
					is BaseLockVM.SchlageState.Message -> {
						updateTitle(it.title)
						updateStatus(it.message)
					}
					is BaseLockVM.SchlageState.Error -> {
						updateTitle(it.title)
						// With a sessionId, the description is hidden, the error pill is shown and
						// the status shows the id. With a null sessionId, the description stays
						// visible and shows the message.
						errorSessionId = it.sessionId
						self.findViewById<TextSwitcher>(R.id.textViewLockDescription).setVisible(it.sessionId == null)
						self.findViewById<HBPillButton>(R.id.pillErrorCode).setVisible(it.sessionId != null)
						updateStatus(it.sessionId ?: it.message)
						self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
						self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)
						showRetryButton()
					}
					is BaseLockVM.SchlageState.TaskUpdate -> onNewStatus(it.task)
				}
			}
		})
	}

	/**
	 * Only these four statuses change anything. Intermediate statuses fall to the empty else
	 * branch.
	 */
	private fun onNewStatus(task: TaskStatus) {
		when (task) {
			TaskStatus.AuthenticateSuccess -> HBAnalytics.Lock.Schlage.onAuthenticate(true)
			TaskStatus.AuthenticatingFailure -> HBAnalytics.Lock.Schlage.onAuthenticate(false)
			// On success the progress bar switches to its Complete style. The video plays only if
			// the activity implements SplitScreenVideoMap, and the sheet then starts
			// auto-dismissing.
			TaskStatus.EngageSuccess -> {
				HBAnalytics.Lock.Schlage.onEngage(true, isFromController)
				engageViewModel?.markAsComplete()
				self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
				self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(HBProgressBar.ProgressBarStyle.Complete)
				updateTitle(getString(R.string.engage_engage_success_title))
				updateStatus(getString(R.string.engage_engage_success_message))
				(activity as? SplitScreenVideoMap)?.startVideo(R.raw.schlage)
				HapticService.doDoubleVibrate(this.context)
				autoDismissStart()
			}
			// On failure no retry button is shown and no auto-dismiss starts, so the user closes
			// the sheet with the close button.
			TaskStatus.EngageFailure -> {
				HBAnalytics.Lock.Schlage.onEngage(false, isFromController)
				engageViewModel?.markAsComplete()
				self.findViewById<HBProgressBar>(R.id.progressBar).stopSpin()
				self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(HBProgressBar.ProgressBarStyle.Error)
				updateTitle(getString(R.string.engage_engage_fail_title))
				updateStatus(getString(R.string.engage_engage_fail_message))
			}
			else -> {}
		}
	}
}

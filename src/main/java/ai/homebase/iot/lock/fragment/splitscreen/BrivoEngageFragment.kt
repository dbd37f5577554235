/*
 * Runs a door unlock for one lock inside a split-screen bottom panel and shows its progress and
 * result. The lock reaches the base class through the argument key set by newInstance, and the
 * view model is built lazily from it. Each onStart wires the buttons, resets the view, registers
 * one observer on the view model's state and then starts the task. A failure state reveals the
 * retry button, which resets the view and starts the task again. A success state updates the
 * texts, plays a video, vibrates and begins auto-dismissal.
 */
package ai.homebase.iot.lock.fragment.splitscreen

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.model.Lock
import ai.homebase.common.services.HapticService
import ai.homebase.common.ui.mappers.SplitScreenVideoMap
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.base.LockBottomBase
import ai.homebase.iot.lock.vm.BaseLockVM
import ai.homebase.iot.lock.vm.LockViewModel
import ai.homebase.iot.lock.vm.LockViewModelFactory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class BrivoEngageFragment : LockBottomBase() {

    /**
     * Null when the application has no user or no configuration; every later call goes through ?.,
     * so the panel then never starts or observes a task.
     */
    private val engageViewModel: LockViewModel? by lazy {
        val application = ApplicationProxy.getApplication()
        val user = ApplicationProxy.getApplication().user
        val appConfiguration = ApplicationProxy.getApplication().appConfiguration
        if (user != null && appConfiguration != null)
            ViewModelProviders.of(this,
                LockViewModelFactory(
                    application,
                    lock, user.typedUser, appConfiguration
                )
            ).get(LockViewModel::class.java)
        else
            null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //Inflate the XML
        self = inflater.inflate(R.layout.fragment_lock_telmetia_bottom, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        //Set lock name text view
        self.findViewById<TextSwitcher>(R.id.textViewLockTitle).setCurrentText(lock.name)

        setupButtonListeners()
        resetViewForRetry()

        //Observe the brivo state, then start the brivo job
        engageViewModel?.brivoState?.removeObservers(this)
        // Each state is handled only while this fragment is at least started, because the fragment
        // is passed as the lifecycle owner; a null state is ignored.
        engageViewModel?.brivoState?.observe(this, Observer { lockConfigurationState ->
            if (lockConfigurationState != null) {
                when (lockConfigurationState) {
                    is BaseLockVM.BrivoState.Failure -> {
                        showRetryButton()
                        self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(
                                HBProgressBar.ProgressBarStyle.Error)
                        val failureText = getString(R.string.oops_try_again)
                        updateStatus(failureText)
                    }
                    is BaseLockVM.BrivoState.Success -> {
                        HBAnalytics.Lock.Brivo.onUnlock(true)
                        self.findViewById<HBProgressBar>(R.id.progressBar).setProgressBarStyle(
                                HBProgressBar.ProgressBarStyle.Complete)
                        val successText = getString(R.string.door_unlocked)
                        updateStatus(successText)
                        val newText = getString(R.string.open_the_door)
                        updateTitle(newText)
                        (activity as? SplitScreenVideoMap)?.startVideo(R.raw.brivo)
                        HapticService.doDoubleVibrate(context)
                        autoDismissStart()
                    }
                }
            }
        })
        // Started only after the observer is registered so that the task's result reaches the
        // handlers above.
        engageViewModel?.startBrivoTask()
    }

    private fun setupButtonListeners() {
        // view is non-null here because this method is only called from onStart, after
        // onCreateView has returned the inflated layout.
        view!!.findViewById<HBButton>(R.id.buttonClose).setOnClickListener { dismiss() }
        view!!.findViewById<HBButton>(R.id.buttonRetry).setOnClickListener {
            resetViewForRetry()
            engageViewModel?.startBrivoTask()
        }
    }

    companion object {
        val TAG: String = BrivoEngageFragment::class.java.simpleName
        /**
         * Reuses the base class key so that the parcel written by newInstance is stored where
         * LockBottomBase looks for it.
         */
        val DEVICE_KEY: String = LockBottomBase.DEVICE_KEY

        fun newInstance(lock: Lock): Fragment {
            val fragment = BrivoEngageFragment()
            val args = Bundle()
            args.putParcelable(DEVICE_KEY, lock)
            fragment.arguments = args
            return fragment
        }
    }
}

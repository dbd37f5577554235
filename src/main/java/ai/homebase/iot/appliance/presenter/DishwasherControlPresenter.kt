package ai.homebase.iot.appliance.presenter

import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dishwasher
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.iot.appliance.fragment.IDishwasherControl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class DishwasherControlPresenter(val mView: IDishwasherControl) : IDeviceUpdate {
    lateinit var mDishwasher: Dishwasher
    private var compositeDisposable = CompositeDisposable()
    fun init(device: Dishwasher) {
        mDishwasher = device
        mView.setupListeners()
        mView.setDeviceName(mDishwasher.name)
        updateState()
        // Count the remaining time down once a minute until it reaches zero
        compositeDisposable.clear()
        compositeDisposable.add(Observable.timer(1, TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                .repeatUntil({ (mDishwasher.properties.timeRemaining ?: 0) <= 0 }).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Each tick takes one off the count, never going below 0, and a null count reads
                    // as 0. repeatUntil checks after every tick, so a count of 3 stops after three minutes.
                    mDishwasher.properties.timeRemaining =
                            ((mDishwasher.properties.timeRemaining ?: 0) - 1).coerceAtLeast(0)

                    updateState()
                }) { throwable -> Logger.error(throwable) })
    }

    fun onResume() {
        mView.updateParentSettings()
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // needed after onPause; the first resume keeps the countdown that init added.
        if (compositeDisposable.isDisposed) compositeDisposable = CompositeDisposable()
    }

    fun onPause() {
        compositeDisposable.dispose()
        compositeDisposable.clear()
    }

    fun onActivityLogSelected() {
        mView.showActivityLog(mDishwasher)
    }

    fun onReportAProblem() {
        mView.showCreateMaintenance(mDishwasher)
    }

    private fun updateState() {
        val properties = mDishwasher.properties
        if (properties.state == "IN_PROGRESS") {
            val timeString = String.format(Locale.getDefault(), "%d %s", properties.timeRemaining, properties.timeUnit)
            // The end time treats the count as minutes whatever timeUnit says: 45 gives now plus
            // 2,700,000 ms.
            val date = Date(Date().time + (properties.timeRemaining ?: 0) * 60 * 1000)
            val dateString = DateFormatUtil.getHourMinuteFromDate(date)
            mView.setStatusInProgress(dateString, timeString)
        } else {
            mView.setStatus(mDishwasher.properties.state, mDishwasher.properties.doorStatus)
        }
    }

    override fun onDeviceUpdated(device: Device) {
        // Updates for other devices are ignored. A match re-runs init, which resets the view and
        // restarts the countdown.
        if (mDishwasher.id == device.id) {
            init(device as Dishwasher)
        }
    }
}

/*
 * Holds the lock picked for installation in LiveData and loads the available lock types from the
 * Telmetia API. The API request is tracked in compositeDisposable.
 */
package ai.homebase.installer.ui.install.lock.vm

import ai.homebase.common.ui.base.BaseVM
import ai.homebase.installer.model.LockType
import ai.homebase.installer.network.TelmetiaApi

import telmetia.schlage.ble.model.SimpleLock

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class InstallLockVM : BaseVM() {
    val device = MutableLiveData<SimpleLock>()
    /**
     * Stays null until the request answers, and is set to null when the response has no body. It
     * is a plain field, so callers are not notified when it changes.
     */
    var lockTypes : List<LockType>? = null


     fun getLockTypes(apiUrl: String) {
         // The response is delivered on the main thread before lockTypes is written.
         compositeDisposable.add(TelmetiaApi.getInstance(apiUrl).getLockTypes()
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(object : Consumer<retrofit2.Response<List<LockType>>> {
                 override fun accept(t: retrofit2.Response<List<LockType>>) {
                     lockTypes=t.body()
                 }
             }))
    }

    fun setDevice(simpleLock: SimpleLock?) {
        device.value = simpleLock
    }
}

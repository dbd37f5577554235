/*
 * Exposes, through LiveData, the key fobs that a user can see on a lock and the lock's last
 * database sync date as display text. Nothing loads until init is called. init can take a newer
 * lock, and it then refreshes both values. The fob request is delivered on the main thread and
 * held in compositeDisposable until onCleared disposes it.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.Network.response.GetLockFobsResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.extensions.formatTo
import ai.homebase.common.extensions.toDate
import ai.homebase.common.model.KeyFob
import ai.homebase.common.model.Lock
import ai.homebase.common.model.UserRole
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.R

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class TelmetiaSyncViewModel(private val app: Application, private var lock:Lock, private val user: UserRole):AndroidViewModel(app) {
    val fobState = MutableLiveData<FobState>()
    val syncDate = MutableLiveData<String?>()
    private val compositeDisposable = CompositeDisposable()

    /**
     * The lock is replaced before either step runs, so both of them use the updated device. Each
     * call starts a new request without cancelling one that is still running.
     */
    fun init(updatedDevice:Lock = lock){
        lock = updatedDevice
        fetchFobs()
        formatLastSyncDate()
    }

    private fun formatLastSyncDate() {
        val lastDatabaseSync = lock.properties?.lastDatabaseSync
        if(lastDatabaseSync != null){
            syncDate.value = lastDatabaseSync.toDate().formatTo(app.resources.getString(R.string.format_date_telmetia_last_sync))
        }else{
            syncDate.value = null
        }
    }

    private fun fetchFobs() {
        // Loading is set before the request starts. Results come back on the main thread because
        // LiveData.setValue has to be called there.
        fobState.value = FobState.Loading
        compositeDisposable.add(
            DeviceService.instance.getLockFobs(lock.id,user.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetLockFobsResponse>() {
                    override fun onSuccess(body: GetLockFobsResponse) {
                        super.onSuccess(body)
                        // A null fob list and an empty one both become Complete with an empty
                        // list, so observers never receive null.
                        if(body.fobs.isNullOrEmpty()) {
                            fobState.value = FobState.Complete(emptyList())
                        }else{
                            fobState.value = FobState.Complete(body.fobs)
                        }
                    }

                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        val message = error.message
                        // When the API error has no message, the generic string resource is shown
                        // in its place.
                        fobState.value = if(message != null) {
                            FobState.Error(message)
                        }else{
                            FobState.Error(app.getString(R.string.something_went_wrong))
                        }
                    }
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the subscriptions stops any late response from writing state after the view
        // model is gone.
        compositeDisposable.clear()
    }

    /**
     * Loading covers a request in flight, Error carries text ready for display, and Complete
     * carries the fob list, which may be empty.
     */
    sealed class FobState {
        object Loading:FobState()
        class Error(val error:String):FobState()
        class Complete(val fobs:List<KeyFob>):FobState()
    }
}

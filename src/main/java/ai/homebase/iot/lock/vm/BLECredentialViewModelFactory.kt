/*
 * Builds a BLECredentialVM for any requested class, passing along the application and the optional
 * lock, which may be null.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.model.Lock

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BLECredentialViewModelFactory(val app: Application, val lock: Lock? = null) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BLECredentialVM(app, lock) as T
}

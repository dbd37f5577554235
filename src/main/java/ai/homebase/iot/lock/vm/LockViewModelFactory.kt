/*
 * Builds LockViewModel for ViewModelProvider from the application, lock, user and configuration it
 * was given; create ignores modelClass and casts a new LockViewModel to T.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.model.Lock
import ai.homebase.common.model.UserRole

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LockViewModelFactory(
    val app: Application,
    val lock: Lock,
    val user: UserRole,
    val appConfig: ApplicationConfiguration
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return LockViewModel(app, lock, user, appConfig) as T
    }
}

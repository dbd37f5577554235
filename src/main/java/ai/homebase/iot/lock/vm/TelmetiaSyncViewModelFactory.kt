package ai.homebase.iot.lock.vm

import ai.homebase.common.model.Lock
import ai.homebase.common.model.UserRole

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TelmetiaSyncViewModelFactory (val app:Application, val lock: Lock, val user:UserRole): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked. Every request gets an
        // TelmetiaSyncViewModel.
        return TelmetiaSyncViewModel(app,lock,user) as T
    }
}

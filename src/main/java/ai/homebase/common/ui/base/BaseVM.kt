/*
 * Subclasses add Rx subscriptions to compositeDisposable; onCleared disposes them all when the
 * ViewModel is discarded.
 */
package ai.homebase.common.ui.base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseVM : ViewModel() {

    protected val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}

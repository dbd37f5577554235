/*
 * Base ViewModel that keeps the Application and a CompositeDisposable; subclasses add Rx
 * subscriptions, and onCleared disposes them.
 */
package ai.homebase.common.ui.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseAndroidVM(val app: Application) : AndroidViewModel(app) {

    protected val compositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}

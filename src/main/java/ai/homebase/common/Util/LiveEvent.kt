package ai.homebase.common.Util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A single-shot LiveData: each value set is delivered once to each observer registered when it
 * was set, and not again when an observer is re-attached (e.g. after a configuration change).
 */
class LiveEvent<T> : MutableLiveData<T>() {

    private val observers = HashSet<ObserverWrapper<in T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = observers.firstOrNull { it === observer || it.observer === observer }
        if (wrapper != null) {
            observers.remove(wrapper)
            super.removeObserver(wrapper)
        } else {
            super.removeObserver(observer)
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        observers.forEach { it.newValue() }
        super.setValue(t)
    }

    private class ObserverWrapper<T>(val observer: Observer<T>) : Observer<T> {

        private var pending = false

        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }

        fun newValue() {
            pending = true
        }
    }
}

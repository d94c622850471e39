/*
 * Sends a value only to an observer callback that finds the pending flag set and clears it first.
 * Later callbacks and redeliveries of the same value are dropped until setValue sets the flag
 * again.
 */
package app.apk

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that delivers each [setValue] pulse to at most one active observer.
 */
class SingleEventLiveData : MutableLiveData<Any?>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in Any?>) {
        hasActiveObservers()
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: Any?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Goes through setValue, so the null is also delivered once as an event.
     */
    fun clearValue() {
        setValue(null)
    }
}

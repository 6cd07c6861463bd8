/*
 * Wraps each observer so that a value reaches it only while the pending flag is set, and the first
 * wrapper to see the value clears the flag. setValue raises the flag before dispatching; call and
 * fire send null or Unit as the event.
 */
package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A MutableLiveData whose each value reaches one observer once: a value set while nobody
 * observes waits for the next observer, and is not delivered again on re-subscription.
 */
class LiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // compareAndSet lets only one wrapper win per value, so a second observer of the same
        // event gets nothing. An observer added later sees the stored value only if nobody has
        // taken it yet.
        super.observe(owner, Observer<T> { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        })
    }

    override fun setValue(value: T?) {
        // The flag is raised before super.setValue, which dispatches at once to active observers,
        // so their wrappers already find it set.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Fires the event with no value.
     */
    fun call() {
        value = null
    }

    @Suppress("UNCHECKED_CAST")
    fun fire() {
        value = Unit as T
    }
}

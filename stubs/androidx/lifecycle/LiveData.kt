// Stand-in for AndroidX Lifecycle LiveData (lifecycle-livedata-core and -livedata, AARs): a value
// holder whose observers get each new value while their owner is started, the latest one when they
// become active, and are dropped when their owner is destroyed.
package androidx.lifecycle

/**
 * Setting value checks no thread, while AndroidX's setValue must run on the main thread.
 */
fun interface Observer<T> {
    fun onChanged(value: T)
}

open class LiveData<T> {
    private var version = 0
    private val observers = LinkedHashMap<Observer<in T>, Wrapper>()

    open var value: T? = null
        set(value) {
            field = value
            version++
            observers.values.toList().forEach { it.dispatch() }
        }

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        val wrapper = BoundWrapper(owner, observer)
        observers[observer] = wrapper
        owner.lifecycle.addObserver(wrapper)
    }

    fun observeForever(observer: Observer<in T>) {
        val wrapper = Wrapper(observer)
        observers[observer] = wrapper
        wrapper.active = true
        wrapper.dispatch()
    }

    fun removeObserver(observer: Observer<in T>) {
        (observers.remove(observer) as? BoundWrapper)?.let { it.owner.lifecycle.removeObserver(it) }
    }

    private open inner class Wrapper(val observer: Observer<in T>) {
        var active = false
        private var seen = 0

        @Suppress("UNCHECKED_CAST")
        fun dispatch() {
            if (!active || seen >= version) return
            seen = version
            observer.onChanged(value as T)
        }
    }

    private inner class BoundWrapper(val owner: LifecycleOwner, observer: Observer<in T>) :
        Wrapper(observer), LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            val state = owner.lifecycle.currentState
            if (state == Lifecycle.State.DESTROYED) return removeObserver(observer)
            active = state.isAtLeast(Lifecycle.State.STARTED)
            dispatch()
        }
    }
}

open class MutableLiveData<T> : LiveData<T>()

/** Each source's change reaches its callback, which sets this mediator's value. */
open class MediatorLiveData<T> : MutableLiveData<T>() {
    fun <S> addSource(source: LiveData<S>, onChanged: Observer<in S>) {
        // Observes the source at once and forever, while AndroidX's mediator watches its sources
        // only while it has active observers of its own.
        source.observeForever(onChanged)
    }
}

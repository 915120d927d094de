// Stand-in for AndroidX Lifecycle Runtime's LifecycleRegistry (an AAR): keeps the owner's state and
// steps each observer through every event between its state and the new one.
package androidx.lifecycle

/**
 * Holds the owner strongly and checks no thread, unlike AndroidX, which keeps a weak reference and
 * requires the main thread.
 */
class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, Pair<LifecycleEventObserver, State>>()
    private var state = State.INITIALIZED

    override var currentState: State
        get() = state
        set(value) {
            state = value
            observers.keys.toList().forEach(::sync)
        }

    fun handleLifecycleEvent(event: Event) {
        currentState = event.targetState
    }

    override fun addObserver(observer: LifecycleObserver) {
        val initial = if (state == State.DESTROYED) State.DESTROYED else State.INITIALIZED
        observers.getOrPut(observer) { Lifecycling.lifecycleEventObserver(observer) to initial }
        sync(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    private fun sync(observer: LifecycleObserver) {
        while (true) {
            val (target, at) = observers[observer] ?: return
            val event = (if (at < state) Event.upFrom(at) else if (at > state) Event.downFrom(at) else null) ?: return
            observers[observer] = target to event.targetState
            target.onStateChanged(owner, event)
        }
    }
}

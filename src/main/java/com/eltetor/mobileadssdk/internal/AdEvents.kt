/*
 * Routes ad events to listeners grouped by an integer key, holding each listener only through a
 * WeakReference so registering it does not keep it alive. All access to listenersByKey is
 * synchronized on the map itself. register adds a listener and schedules pruneTask on the main
 * looper. dispatchEvent wraps its arguments in one AdEvent and hands it to every still-reachable
 * listener under the key. pruneTask later drops cleared references and empty keys.
 */
package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.minutes

object AdEvents {
    private val mainHandler = Handler(Looper.getMainLooper())
    internal val listenersByKey = mutableMapOf<Int, MutableList<WeakReference<AdEventListener>>>()

    fun register(receiver: AdEventListener, key: Int) {
        synchronized(listenersByKey) {
            listenersByKey
                .getOrPut(key) { mutableListOf() }
                .add(WeakReference(receiver))

            // Each register call posts another delayed run, so several prune runs can be pending
            // at once; removeCallbacks in pruneTask cancels them all once the map is empty.
            mainHandler.postDelayed(pruneTask, 5.minutes.inWholeMilliseconds)
        }
    }

    fun dispatchEvent(key: Int, eventType: AdEvent.AdEventType, detail: String? = null, code: Int = 4) {
        val event = AdEvent(eventType, detail, code)
        synchronized(listenersByKey) {
            // Listeners run on the caller's thread while the lock is held. A key with no entries
            // does nothing, and cleared references are skipped.
            listenersByKey[key]?.forEach { it.get()?.onEvent(event) }
        }
    }

    // Drops collected listeners and reschedules itself while any remain.
    private val pruneTask = object : Runnable {
        override fun run() {
            synchronized(listenersByKey) {
                prune()
                if (listenersByKey.isEmpty()) {
                    mainHandler.removeCallbacks(this)
                } else {
                    mainHandler.postDelayed(this, 5.minutes.inWholeMilliseconds)
                }
            }
        }
    }

    private fun prune() = synchronized(listenersByKey) {
        val it = listenersByKey.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            // An entry left with no live references is removed, so a key disappears once all its
            // listeners are collected.
            entry.value.removeIf { it.get() == null }
            if (entry.value.isEmpty()) it.remove()
        }
    }

    interface AdEventListener {
        fun onEvent(event: AdEvent)
    }

    class AdEvent(val type: AdEventType, val detail: String?, val code: Int) {
        enum class AdEventType {
            AD_OPENED,
            AD_CLOSED,
            AD_IMPRESSION,
            AD_CLICKED,
            AD_SHOW_FAILED,
            AD_LOADED,
            AD_LOAD_FAILED,
            AD_USER_REWARDED,
            AD_VIDEO_STARTED,
            AD_VIDEO_COMPLETED
        }
    }
}

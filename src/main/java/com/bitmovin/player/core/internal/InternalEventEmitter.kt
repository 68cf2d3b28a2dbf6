package com.bitmovin.player.core.internal

import android.os.Handler
import android.os.Looper
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventEmitter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * The event emitter of players, sources and views. Listeners run on the handler's looper: an
 * event emitted there is dispatched at once, one emitted elsewhere is posted there.
 */
class InternalEventEmitter<E : Event> private constructor(private val handler: Handler) : EventEmitter<E> {
    private class Subscription(val eventClass: KClass<*>, val action: Function1<*, Unit>, val once: Boolean)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    override fun <T : E> on(eventClass: KClass<T>, action: (T) -> Unit) {
        subscriptions.add(Subscription(eventClass, action, once = false))
    }

    override fun <T : E> off(eventClass: KClass<T>, action: (T) -> Unit) {
        subscriptions.removeAll { it.eventClass == eventClass && it.action == action }
    }

    override fun <T : E> off(action: (T) -> Unit) {
        subscriptions.removeAll { it.action == action }
    }

    override fun <T : E> next(eventClass: KClass<T>, action: (T) -> Unit) {
        subscriptions.add(Subscription(eventClass, action, once = true))
    }

    fun emit(event: E) {
        if (Looper.myLooper() == handler.looper) dispatch(event) else handler.post { dispatch(event) }
    }

    /**
     * Removes every listener.
     */
    fun clear() {
        subscriptions.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(event: E) {
        for (subscription in subscriptions) {
            if (!subscription.eventClass.isInstance(event)) continue
            // A listener for the next event only runs once, even if events nest.
            if (subscription.once && !subscriptions.remove(subscription)) continue
            (subscription.action as (E) -> Unit)(event)
        }
    }

    companion object {
        @JvmStatic
        fun <E : Event> create(handler: Handler): InternalEventEmitter<E> = InternalEventEmitter(handler)
    }
}

package com.bitmovin.player.api.event

import kotlin.reflect.KClass

/**
 * Subscription to events of type E and its subtypes.
 */
interface EventEmitter<E : Event> {
    /**
     * Calls action for every event of eventClass until it is removed with off.
     */
    fun <T : E> on(eventClass: KClass<T>, action: (T) -> Unit)

    /**
     * Removes action from the listeners of eventClass.
     */
    fun <T : E> off(eventClass: KClass<T>, action: (T) -> Unit)

    /**
     * Removes action from the listeners of every event class.
     */
    fun <T : E> off(action: (T) -> Unit)

    /**
     * Calls action for the next event of eventClass only.
     */
    fun <T : E> next(eventClass: KClass<T>, action: (T) -> Unit)
}

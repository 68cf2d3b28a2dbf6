/*
 * Holds timed data in a time-sorted map and hands it to a listener as time advances.
 * setCurrentTimeUs sets the start point and resumes. advanceTo then dispatches the entries between
 * the previous and the new time. While paused, with no time set, or on a backward jump, it only
 * moves the time. Entries stay scheduled after dispatch until clearSchedule.
 */
package com.bitmovin.player.util

import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class TimedDataScheduler<T> {
    private var listener: Listener<T>? = null
    private val schedule = TreeMap<Long, MutableList<T>>()

    // -1 while no current time is set
    private var currentTimeUs = -1L
    private var suspended = false
    // The end of the last range dispatched; a range starting there skips the entries already dispatched at it
    private var dispatchedUpToUs = -1L

    @Synchronized fun setCurrentTimeUs(timeUs: Long) {
        currentTimeUs = timeUs
        resume()
    }

    fun setListener(listener: Listener<T>?) {
        this.listener = listener
    }

    @Synchronized fun advanceTo(timeUs: Long) {
        if (suspended || currentTimeUs == -1L || currentTimeUs > timeUs) {
            currentTimeUs = timeUs
            return
        }
        // An empty schedule returns here without updating currentTimeUs.
        if (schedule.isEmpty()) return

        // dispatch *all* entries up to the given timeUs
        NavigableMaps.toConcurrentSkipListMap(NavigableMaps.subMapInclusive(schedule, currentTimeUs, timeUs))
            .apply { if (currentTimeUs == dispatchedUpToUs) remove(currentTimeUs) }
            .entries.forEach {
                // Example: an entry at 150 is dispatched by advanceTo(150); the next
                // advanceTo(200) starts its range at 150, equal to dispatchedUpToUs, so 150 is
                // removed from the copy and not sent twice.
                it.value.forEach { data -> dispatch(it.key, data) }
            }
        currentTimeUs = timeUs
        dispatchedUpToUs = timeUs
    }

    @Synchronized fun resume() {
        suspended = false
    }

    @Synchronized fun reset() {
        currentTimeUs = -1L
        dispatchedUpToUs = -1L
    }

    @Synchronized fun clearSchedule() {
        schedule.clear()
    }

    private fun dispatch(timeUs: Long, data: T) {
        listener?.onDispatch(timeUs, data)
    }

    @Synchronized fun pause() {
        suspended = true
    }

    @Synchronized fun schedule(timeUs: Long, data: T) {
        schedule.getOrPut(timeUs) { CopyOnWriteArrayList() }.add(data)
    }

    fun interface Listener<T> {
        fun onDispatch(timeUs: Long, data: T)
    }
}

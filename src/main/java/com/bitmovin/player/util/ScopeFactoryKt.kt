@file:JvmName("ScopeFactoryKt")

package com.bitmovin.player.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 *  A factory function for creating new [CoroutineScope]s
 *
 *  @param dispatcher The [CoroutineDispatcher] to be used by this [CoroutineScope]
 *  @param name The optional name of the [CoroutineScope].
 */
internal fun createScope(dispatcher: CoroutineDispatcher, name: String?): CoroutineScope {
    // A supervised scope lets one failing child coroutine leave the scope and its siblings
    // running.
    return createSupervisedScope(dispatcher, name)
}

private fun createSupervisedScope(dispatcher: CoroutineDispatcher, name: String?): CoroutineScope {
    var context = dispatcher + SupervisorJob()
    // CoroutineName is added only when a name is given.
    name?.let {
        context += CoroutineName(it)
    }
    return CoroutineScope(context)
}

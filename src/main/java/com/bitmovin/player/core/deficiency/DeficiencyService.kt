package com.bitmovin.player.core.deficiency

import com.bitmovin.player.api.event.SourceEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hands a source's warnings, reported from any thread, to emit in scope, so that none arrives
 * once scope is cancelled.
 */
internal class DeficiencyService(
    private val scope: CoroutineScope,
    private val emit: (SourceEvent.Warning) -> Unit,
) {
    fun report(warning: SourceEvent.Warning) {
        scope.launch { emit(warning) }
    }
}

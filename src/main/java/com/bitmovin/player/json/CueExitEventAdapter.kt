/*
 * Converts a cue-exit event to JSON the same way as the enter adapter: it rebuilds a Cue from the
 * event's fields, then passes it to serializeCueForWebUi with the event's cue and timestamp.
 */
package com.bitmovin.player.json

import com.bitmovin.player.api.event.data.CueExitEvent
import com.bitmovin.player.config.track.Cue
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CueExitEventAdapter : JsonSerializer<CueExitEvent> {
    override fun serialize(src: CueExitEvent, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // With an image present, only start, end and image go into the rebuilt cue; a null image
        // gives a text and html cue instead.
        val cue = if (src.image == null) Cue(src.start, src.end, src.text, src.html) else Cue(src.start, src.end, src.image)
        return context.serializeCueForWebUi(cue, src.cue, src.timestamp)
    }
}

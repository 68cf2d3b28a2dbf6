/*
 * Converts a cue-enter event to JSON for Gson by rebuilding a Cue from the event's start, end and
 * content fields, then handing it to serializeCueForWebUi with the event's own cue and timestamp.
 */
package com.bitmovin.player.json

import com.bitmovin.player.api.event.data.CueEnterEvent
import com.bitmovin.player.config.track.Cue
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class CueEnterEventAdapter : JsonSerializer<CueEnterEvent> {
    override fun serialize(src: CueEnterEvent, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // A non-null image selects the image constructor, so text and html are not passed to the
        // rebuilt cue; otherwise text and html are used.
        val cue = if (src.image == null) Cue(src.start, src.end, src.text, src.html) else Cue(src.start, src.end, src.image)
        return context.serializeCueForWebUi(cue, src.cue, src.timestamp)
    }
}

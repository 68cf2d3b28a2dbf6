package com.bitmovin.player.offline

import com.bitmovin.player.offline.options.AudioOfflineOptionEntry
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntry
import com.bitmovin.player.offline.options.TextOfflineOptionEntry

/** Collects all the available offline options. All [audio][audioOptions], [video][videoOptions] and
 * [text][textOptions] offline options are added to a single list. */
val OfflineContentOptions.allOptionEntries: List<OfflineOptionEntry>
    get() = mutableListOf<OfflineOptionEntry>().apply {
        // Video entries come first, then audio, then text, each group in its own order.
        addAll(videoOptions)
        addAll(audioOptions)
        addAll(textOptions)
    }

package com.bitmovin.player.offline

import java.io.File

/** Returns the item's cache directory. */
internal val OfflineSourceItem.cacheDirectory: File
    get() = cacheDirectory

/** Returns the item's track state file. */
internal val OfflineSourceItem.trackStateFile: File
    get() = trackStateFile

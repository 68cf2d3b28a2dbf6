package com.bitmovin.player.offline

import java.io.File

/** Returns the folder where existing downloads are stored. */
val OfflineContent.folder: String
    get() = File(rootFolder, contentID).path

/** Returns the file containing the downloaded offline data. */
val OfflineContent.dataFile: File
    get() = File(folder, "$contentID-data")

/** Returns the file containing the offline actions. */
val OfflineContent.actionFile: File
    get() = File(folder, "$contentID-action")

/** Returns the file containing the download state of the existing download. */
val OfflineContent.downloadStateFile: File
    get() = File(folder, "state")

/** Returns the file containing the DRM data of the existing download. */
val OfflineContent.drmFile: File
    get() = File(folder, ".drm")

/** Returns the file tracking the completed tasks. */
val OfflineContent.completedTasksFile: File
    get() = File(folder, ".ctn")

/** Returns the file tracking the weight of the completed tasks. */
val OfflineContent.completedTaskWeightFile: File
    get() = File(folder, ".wctn")

/** Returns the folder where the cached files are stored. */
internal val OfflineContent.cacheDirectory: File
    get() = File(folder, "data")

/** Returns the folder where the thumbnails are stored. */
internal val OfflineContent.thumbnailDirectory: File
    get() = File(folder, "thumb")

/** Returns the file containing thumbnails. */
internal val OfflineContent.thumbnailVttFile: File
    get() = File(thumbnailDirectory, "thumb.vtt")

/*
 * Recursively sums byte lengths under a path. A directory adds its own length plus its children's
 * sizes, a file gives its length, and a missing path gives 0.
 */
package com.bitmovin.player.offline.service

import java.io.File

internal object DirectorySizes {

    fun getDirectorySize(file: File): Long {
        return computeDirectorySize(file)
    }

    private fun computeDirectorySize(file: File): Long {
        return if (file.exists()) {
            if (file.isDirectory) {
                var folderSize = file.length()
                file.listFiles()?.forEach {
                    folderSize += computeDirectorySize(it)
                }
                folderSize
            } else {
                file.length()
            }
        } else {
            0L
        }
    }
}

/*
 * Loads a bitmap on the IO dispatcher, from the network when the string is an http or https URL
 * and from this AssetManager's assets otherwise. Any exception is printed and gives a null result,
 * and the stream is closed either way.
 */
package com.bitmovin.player.util

import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun AssetManager.loadBitmap(url: String) = withContext(Dispatchers.IO) {
    // Stops with a cancellation exception if the caller was cancelled before any IO starts.
    ensureActive()
    if (url.isEmpty()) return@withContext null

    var inputStream: InputStream? = null

    try {
        if (URLUtil.isNetworkUrl(url)) {
            inputStream = URL(url).openConnection().getInputStream()
            BitmapFactory.decodeStream(inputStream)
        } else {
            // A non-network string is taken as a path inside the assets folder.
            inputStream = open(url)
            BitmapFactory.decodeStream(inputStream)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } finally {
        inputStream?.close()
    }
}

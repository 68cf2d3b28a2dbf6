/*
 * Renews offline DRM licenses for finished downloads by building a task from the content and its
 * stream keys and posting it to an IO handler. initialize has to run before any update, because
 * the handler, user agent and error callback are read when a task is built or fails. Failures come
 * back through one shared listener that turns the exception type into an error code for the error
 * callback.
 */
package com.bitmovin.player.offline.service

import android.os.Build
import android.os.Handler
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.service.license.FormatResolver
import com.bitmovin.player.offline.service.license.OfflineDownloadTask
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.util.Log
import java.io.IOException

/**
 * A class used to handle DRM offline keys renewal.
 */
internal class DrmUpdateHandler {

    private var drmUpdatesDisabled = false
    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before initialize
     * has set them.
     */
    private lateinit var ioHandler: Handler
    private lateinit var userAgent: String
    private lateinit var errorCallback: (contentId: String, code: Int, params: Array<String>?) -> Unit

    /**
     * Disables all DRM license updates.
     */
    fun setDrmUpdatesDisabled(drmUpdatesDisabled: Boolean) {
        this.drmUpdatesDisabled = drmUpdatesDisabled
    }

    /**
     * Initialize the [DrmUpdateHandler].
     */
    fun initialize(
        ioHandler: Handler,
        userAgent: String,
        errorCallback: (contentId: String, code: Int, params: Array<String>?) -> Unit
    ) {
        this.ioHandler = ioHandler
        this.userAgent = userAgent
        this.errorCallback = errorCallback
    }

    /**
     * Called when a [download] finishes.
     */
    fun onDownloadFinished(
        offlineContent: OfflineContent,
        download: Download,
    ) {
        if (drmUpdatesDisabled) return

        // Only completed downloads are renewed; failed or other states reach here and are dropped.
        if (download.state == Download.STATE_COMPLETED) {
            val streamKeys = download.request.streamKeys
            updateDrmLicenseForDownload(offlineContent, streamKeys)
        }
    }

    /**
     * Updates the DRM license for the streams of the [download].
     */
    fun updateDrmLicenseForDownload(
        offlineContent: OfflineContent,
        download: Download,
    ) {
        // Unlike onDownloadFinished, this entry point renews without checking the download state.
        if (drmUpdatesDisabled) return

        val streamKeys = download.request.streamKeys
        updateDrmLicenseForDownload(offlineContent, streamKeys)
    }

    /**
     * Posts a DRM license update for the given [streamKeys] to the IO handler.
     */
    private fun updateDrmLicenseForDownload(
        offlineContent: OfflineContent,
        streamKeys: List<StreamKey>
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Disregard this operation if DRM is not supported
            return
        }

        val updateTask = FormatResolver.resolve(
            offlineContent = offlineContent,
            userAgent = userAgent,
            streamKeys = streamKeys,
        )

        // The listener is attached before posting so results from the IO thread reach the shared
        // callbacks.
        updateTask.setListener(listener)
        ioHandler.post(updateTask)
    }

    /**
     * One callback object serves every posted task; a finished update is only logged.
     */
    private val listener = object : OfflineDownloadTask.DownloadCallback {
        override fun onDownloadFinished(contentId: String, success: Boolean) {
            Log.d("Bitmovin", "Finished DRM update for $contentId")
        }

        override fun onDownloadError(contentId: String, exception: Exception) {
            val errorCode: Int
            val errorParams: Array<String>?

            if (exception is DrmSession.DrmSessionException) {
                // Session failures map to 4000 and I/O failures to 4001, each passing the message,
                // or an empty string when null, as the only parameter.
                errorCode = 4000
                errorParams = arrayOf(exception.message ?: "")
            } else if (exception is IOException) {
                errorCode = 4001
                errorParams = arrayOf(exception.message ?: "")
            } else if (exception is UnsupportedDrmException) {
                // Unsupported DRM maps to 3021 and any other exception to 3000, both with no
                // parameters.
                errorCode = 3021
                errorParams = emptyArray()
            } else {
                errorCode = 3000
                errorParams = emptyArray()
            }

            errorCallback(contentId, errorCode, errorParams)
        }
    }
}

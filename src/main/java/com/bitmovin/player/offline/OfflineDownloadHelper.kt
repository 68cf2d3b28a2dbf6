package com.bitmovin.player.offline

import android.os.HandlerThread
import com.bitmovin.player.exoplayer.offline.DownloadHelperFactory
import com.bitmovin.player.util.Clock
import com.bitmovin.player.util.ComponentFactory
import com.bitmovin.player.util.TimeUnits
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.io.Closeable
import java.io.IOException

/**
 * Prepares a DownloadHelper on its own handler thread and lets a caller block until preparation
 * succeeds, fails or times out.
 */
internal class OfflineDownloadHelper(
    private val dependencyCreator: ComponentFactory,
    private val timeProvider: Clock
) : Closeable, DownloadHelper.Callback {

    /**
     * Lazy, so the thread is created and started only when the dispatcher is first needed.
     */
    private val handlerThread: HandlerThread by lazy {
        dependencyCreator.createHandlerThread("OffThreadDownloadHelper").apply { start() }
    }

    /**
     * Runs work on the handler thread's looper, so creation and prepare happen there rather than
     * on the calling thread.
     */
    private val dispatcher: MainCoroutineDispatcher by lazy {
        dependencyCreator.createMainDispatcher(handlerThread.looper)
    }

    var helper: DownloadHelper? = null
        private set

    // Set on the handler thread and polled by waitForPrepared on another thread.
    @Volatile
    private var prepared = false
    @Volatile
    private var prepareFailed = false

    override fun close() {
        // A later waitForPrepared returns false after close unless preparation completes again.
        prepared = false
        dispatcher.cancel()
        if (handlerThread.isAlive) handlerThread.quit()
        helper?.release()
        helper = null
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        prepared = false
        // Lets waitForPrepared stop at once instead of running until its timeout.
        prepareFailed = true
    }

    override fun onPrepared(helper: DownloadHelper) {
        prepared = true
        prepareFailed = false
    }

    /**
     *  Prepares the [DownloadHelper], making it available via [helper].
     *
     *  If a [DownloadHelper] already exists, all parameters are ignored, and the
     *  existing [DownloadHelper] will be returned.
     *
     *  @param mediaItem the [MediaItem] which should be used to generate the [DownloadHelper].
     *  @param mediaSource the [MediaSource] which should be used to generate the [DownloadHelper].
     *  @param trackSelectorParameters instance of [DefaultTrackSelector.Parameters] which should be used by
     *                                 [DownloadHelper]
     *  @param rendererCapabilities array of [RendererCapabilities] which should be used by [DownloadHelper]
     */
    fun prepareHelper(
        mediaItem: MediaItem,
        mediaSource: MediaSource?,
        trackSelectorParameters: DefaultTrackSelector.Parameters = DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
        rendererCapabilities: Array<RendererCapabilities> = arrayOf()
    ) = runBlocking(dispatcher) {
        helper ?: DownloadHelperFactory.create(
            mediaItem = mediaItem,
            mediaSource = mediaSource,
            trackSelectorParameters = trackSelectorParameters,
            rendererCapabilities = rendererCapabilities
        ).also {
            helper = it
            it.prepare(this@OfflineDownloadHelper)
        }
    }

    /**
     * Waits for the preparation of the [DownloadHelper] to complete.
     *
     * @param timeoutSeconds the time in seconds to wait for the preparation to complete before returning.
     */
    fun waitForPrepared(timeoutSeconds: Double): Boolean {
        val startTime = timeProvider.currentTime
        // Stops on success, on failure, or once the timeout has elapsed.
        while (prepared.not() && prepareFailed.not() &&
            (timeProvider.currentTime - startTime) < TimeUnits.secondsToMillis(timeoutSeconds)
        ) {
            // Busy-waits while giving up the CPU; the flags are set from the handler thread.
            Thread.yield()
        }
        // False means either failure or timeout; the two are not told apart.
        return prepared
    }
}

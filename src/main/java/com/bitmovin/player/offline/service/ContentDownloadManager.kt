/*
 * Tracks one offline content item from download to playback, driving the download service and
 * reporting to a listener. A Downloader is built for the content at construction; pause, resume,
 * remove and enqueue forward commands to the download service class through
 * BitmovinBaseDownloadService. Downloader callbacks and locally broadcast errors for this content
 * ID are passed to the listener together with the content's source item. Options are fetched on a
 * main-scope coroutine that polls the downloader on the IO dispatcher. After release(), every
 * public method, including a second release(), throws IllegalStateException and late callbacks are
 * ignored.
 */
package com.bitmovin.player.offline.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bitmovin.player.DrmException
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.errors.messages.ErrorMessageFormatter
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import com.bitmovin.player.offline.OfflineDownloaderFactory
import com.bitmovin.player.offline.OfflineSourceItem
import com.bitmovin.player.offline.downloader.DownloadListener
import com.bitmovin.player.offline.downloader.Downloader
import com.bitmovin.player.offline.drm.DrmSessionStore
import com.bitmovin.player.offline.getAllOptionEntries
import com.bitmovin.player.offline.getCacheDirectory
import com.bitmovin.player.offline.getDataFile
import com.bitmovin.player.offline.getDrmFile
import com.bitmovin.player.offline.getFolder
import com.bitmovin.player.offline.getThumbnailVttFile
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.options.OfflineOptionEntryAction
import com.bitmovin.player.offline.tracks.BitThumbnailKey
import com.bitmovin.player.offline.tracks.TrackStateStoreFactory
import com.bitmovin.player.util.ScopeFactory
import com.bitmovin.player.util.getUserAgent
import com.google.android.exoplayer2.offline.Download

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

import kotlin.coroutines.coroutineContext

class ContentDownloadManager internal constructor(
    private val offlineContent: OfflineContent,
    listener: OfflineContentManagerListener?,
    context: Context,
    private val downloadServiceClass: Class<out BitmovinDownloadService>,
    private val networkConnectionStateProvider: DownloadServiceHelper,
    private val getRemainingLicensDuration: (offlineDrmData: ByteArray) -> DrmLicenseInformation,
    private val scopeProvider: ScopeFactory,
    flags: Int
) {

    private var listener: OfflineContentManagerListener? = listener
    /**
     * Keeps the application context; it is cleared on release so that getContext() throws
     * afterwards.
     */
    private var context: Context? = context.applicationContext
    private var released: Boolean = false
    private var fetchJob: Job? = null
    private var optionsJob: Job? = null
    /**
     * Property initializers run in declaration order, so userAgent must be set before downloader
     * is created further down.
     */
    private val userAgent = getContext().getUserAgent()
    private val scope = scopeProvider.createMainScope("OfflineContentManager")

    private val errorReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The broadcast is local to the app and shared by every manager registered for this
            // action, so only intents whose callback_source matches this content's ID are handled.
            if (!released && "com.bitmovin.player.callback.error" == intent.action) {
                val callbackSource = intent.getStringExtra(
                    "callback_source"
                )
                if (callbackSource != null && callbackSource == offlineContent.contentID) {
                    val errorCode = intent.getIntExtra(
                        "error_code", -1
                    )
                    // -1 is the default used when no error_code extra is present, so such intents
                    // are dropped. Intents without an error message are dropped too.
                    if (errorCode == -1) {
                        return
                    }
                    val errorMessage = intent.getStringExtra(
                        "error_message"
                    )
                    if (errorMessage != null) {
                        notifyError(ErrorEvent(errorCode, errorMessage))
                    }
                }
            }
        }
    }

    private fun getContext(): Context {
        return context
            ?: throw IllegalStateException("You must not use the OfflineContentManager after it has been released.")
    }

    private fun notifyResumed() {
        listener?.onResumed(offlineContent.sourceItem)
    }

    private fun notifySuspended() {
        listener?.onSuspended(offlineContent.sourceItem)
    }

    private fun ensureNotReleased() {
        if (released) {
            throw IllegalStateException("You must not use the OfflineContentManager after it has been released.")
        }
    }

    /**
     * Cancels any earlier fetch so only the newest request can report options; applyOptions
     * rechecks cancellation after its wait.
     */
    @Synchronized
    fun requestOptions() {
        ensureNotReleased()
        fetchJob?.cancel()
        fetchJob = scope.launch {
            applyOptions()
        }
    }

    /**
     * released is set first so downloader and broadcast callbacks arriving during teardown return
     * early. getContext() is still needed to unregister the receiver, so context is cleared only
     * after that. Cancelling the scope stops pending fetch and options jobs.
     */
    @Synchronized
    fun release() {
        ensureNotReleased()
        released = true
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(errorReceiver)
        downloader.setListener(null)
        downloader.release()
        scope.cancel()
        context = null
        listener = null
    }

    @Synchronized
    fun pauseDownload() {
        ensureNotReleased()
        BitmovinBaseDownloadService.pause(getContext(), downloadServiceClass, offlineContent, true)
    }

    @Synchronized
    fun resumeDownload() {
        ensureNotReleased()
        BitmovinBaseDownloadService.resume(getContext(), downloadServiceClass, offlineContent, true)
    }

    @Synchronized
    fun removeDownload() {
        ensureNotReleased()
        BitmovinBaseDownloadService.remove(getContext(), downloadServiceClass, offlineContent, true)
    }

    /**
     * Without a network connection this throws only if some option entry asks for a DOWNLOAD. A
     * set of options whose entries are all non-download actions still goes through offline, and
     * its removed keys are sent to the service.
     */
    @Synchronized
    @Throws(NoConnectionException::class)
    fun enqueue(offlineContentOptions: OfflineContentOptions) {
        ensureNotReleased()

        if (!networkConnectionStateProvider.isNetworkAvailable) {
            val optionEntries = offlineContentOptions.getAllOptionEntries()
            if (optionEntries.any { it.action == OfflineOptionEntryAction.DOWNLOAD }) {
                throw NoConnectionException("No network connection available")
            }
        }

        // A null or empty request list sends nothing to the service. The same rule applies to
        // removed keys.
        downloader.getDownloadRequests(offlineContentOptions)?.let { downloadRequests ->
            if (downloadRequests.isNotEmpty()) {
                BitmovinBaseDownloadService.add(
                    getContext(),
                    downloadServiceClass,
                    ArrayList(downloadRequests),
                    offlineContent,
                    true
                )
            }
        }
        downloader.getRemovedKeys(offlineContentOptions)?.let { removedKeys ->
            if (removedKeys.isNotEmpty()) {
                BitmovinBaseDownloadService.removeKeys(
                    getContext(),
                    downloadServiceClass,
                    ArrayList(removedKeys),
                    offlineContent,
                    true
                )
            }
        }
    }

    /**
     * Every callback first checks released, so nothing reaches the listener or starts new work
     * after release().
     */
    private val downloadListener = object : DownloadListener {
        override fun onProgress(progress: Float) {
            if (released) {
                return
            }
            notifyProgress(progress)
        }

        override fun onResumed() {
            if (released) {
                return
            }
            notifyResumed()
        }

        override fun onOptionsRequested() {
            if (released) {
                return
            }
            // Goes through the synchronized requestOptions, which cancels any earlier fetch.
            requestOptions()
        }

        override fun onOptionsFetched() {
            if (released) {
                return
            }
            // Only the latest options job is kept. fetchOptions returns null when the download has
            // finished, so onCompleted can receive null options.
            optionsJob?.cancel()
            optionsJob = scope.launch {
                val options = fetchOptions()
                notifyCompleted(options)
            }
        }

        override fun onSuspended() {
            if (released) {
                return
            }
            notifySuspended()
        }

        override fun onError(code: Int, vararg arguments: String) {
            if (released) {
                return
            }

            // Formats the message for this error code with the downloader's arguments, and uses
            // the same ErrorEvent path as broadcast errors.
            val errorMessage = ErrorMessageFormatter.format(context, code, *arguments)
            notifyError(ErrorEvent(code, errorMessage))
        }
    }

    private fun notifyCompleted(options: OfflineContentOptions?) {
        listener?.onCompleted(offlineContent.sourceItem, options)
    }

    private fun notifyOptionsAvailable(options: OfflineContentOptions) {
        listener?.onOptionsAvailable(offlineContent.sourceItem, options)
    }

    private fun notifyProgress(progress: Float) {
        listener?.onProgress(offlineContent.sourceItem, progress)
    }

    private fun notifyError(error: ErrorEvent) {
        listener?.onError(offlineContent.sourceItem, error)
    }

    internal suspend fun fetchOptions(): OfflineContentOptions? {
        return withContext(scopeProvider.getDispatchers().io) {
            // Yields instead of blocking while neither options nor completion is reported. This
            // loop is where cancellation from requestOptions or release() can stop the wait.
            while (!downloader.hasOptions() && !downloader.isFinished()) {
                yield()
            }
            // A finished downloader wins: the result is null even if options also exist.
            if (downloader.isFinished()) null else downloader.getOptions()
        }
    }

    /**
     * Created after downloadListener and before the init block, which needs both. A null from the
     * factory makes the constructor throw.
     */
    private val downloader: Downloader =
        OfflineDownloaderFactory.create(
            offlineContent,
            userAgent,
            context,
            flags,
        ) ?: throw IllegalStateException("The provided SourceItem can not be handled")

    init {
        downloader.setListener(downloadListener)
        LocalBroadcastManager.getInstance(context).registerReceiver(
            errorReceiver,
            IntentFilter("com.bitmovin.player.callback.error")
        )
    }

    internal suspend fun applyOptions() {
        val options = fetchOptions()

        // Stops a superseded or released fetch here, so it neither reports options nor the 4007
        // error.
        coroutineContext.ensureActive()

        // No options means the download finished before options became available, and this is
        // reported as error 4007.
        if (options == null) {
            val errorMessage = ErrorMessageFormatter.format(
                getContext(),
                4007
            )

            notifyError(
                ErrorEvent(4007, errorMessage)
            )

            return
        }

        notifyOptionsAvailable(options)
    }

    @Synchronized
    @Throws(DrmLicenseKeyExpiredException::class, IOException::class)
    fun getOfflineSourceItem(): OfflineSourceItem? {
        // The public entry always builds the item with restrictToOffline set to true.
        return buildOfflineSourceItem(true)
    }

    /**
     * Not synchronized. It totals the files under the content folder recursively and returns 0 if
     * the folder does not exist.
     */
    fun getDownloadedSize(): Long {
        ensureNotReleased()
        val directoryFile = File(offlineContent.getFolder())
        return DirectorySizes.getDirectorySize(directoryFile)
    }

    @Synchronized
    @Throws(DrmLicenseKeyExpiredException::class, IOException::class)
    internal fun buildOfflineSourceItem(restrictToOffline: Boolean): OfflineSourceItem? {
        ensureNotReleased()
        // Builds a copy of the source item that reads from this content's cache directory and
        // track-state data file.
        val offlineSourceItem = OfflineSourceItem.fromSourceItem(
            offlineContent.sourceItem,
            offlineContent.getCacheDirectory()
        )

        offlineSourceItem.trackStateFile = offlineContent.getDataFile()
        offlineSourceItem.setRestrictToOffline(restrictToOffline)

        val drmSessionInfo = DrmSessionStore.load(offlineContent.getDrmFile())
        val trackStateStore = TrackStateStoreFactory.create(offlineContent.getDataFile())
        val downloadableKeyTypes =
            OfflineDownloaderFactory.downloaderTypes
        // A completed track state is what this method requires before content counts as playable
        // offline.
        val trackStates = trackStateStore.getTrackStates(*downloadableKeyTypes)
        // Without at least one completed track there is nothing to play offline
        if (trackStates.none { it.state == Download.STATE_COMPLETED }) {
            return null
        }

        if (offlineSourceItem.thumbnailTrack != null) {
            // The source's thumbnail track is swapped for the local VTT file only when a completed
            // thumbnail key exists; otherwise it stays unchanged.
            trackStates.filter { it.key is BitThumbnailKey && it.state == Download.STATE_COMPLETED }
                .forEach { _ ->
                    offlineSourceItem.thumbnailTrack =
                        offlineContent.getThumbnailVttFile().absolutePath
                }
        }

        // License checks run only when the source declares at least one DRM configuration.
        if (offlineContent.sourceItem.drmConfigurations.any()) {
            offlineSourceItem.drmId = drmSessionInfo.drmId
            try {
                val drmId = offlineSourceItem.drmId
                    ?: throw DrmLicenseKeyExpiredException(
                        "No offline DRM data are stored. Possible causes are:\n\t-They have been deleted.\n\t-The license is not allowed to be stored offline and thus doesn't exist."
                    )
                // The stored DRM ID bytes are passed to the injected duration function. A
                // remaining duration of 0 or less counts as expired, so 0 throws
                // DrmLicenseKeyExpiredException.
                if (getRemainingLicensDuration(drmId).licenseDuration <= 0L) {
                    throw DrmLicenseKeyExpiredException()
                }
            } catch (e: UnsupportedDrmException) {
                // Unsupported DRM and other DRM failures are reported to the listener as codes
                // 3021 and 4000, and the item is still returned afterwards.
                notifyError(
                    ErrorEvent(
                        3021, ErrorMessageFormatter.format(getContext(), 3021), e
                    )
                )
            } catch (e: DrmException) {
                notifyError(
                    ErrorEvent(
                        4000,
                        ErrorMessageFormatter.format(getContext(), 4000, e.message),
                        e
                    )
                )
            }
        }
        return offlineSourceItem
    }
}

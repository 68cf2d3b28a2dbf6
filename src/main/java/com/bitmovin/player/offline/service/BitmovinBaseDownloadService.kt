/*
 * An abstract ExoPlayer DownloadService that sends each intent action to a download manager
 * fetched per OfflineContent from OfflineDownloadManager, instead of holding one manager of its
 * own. onCreate sets up local broadcasts, a license controller, DRM handling and a requirements
 * listener shared across instances, then registers the service. onStartCommand dispatches the
 * action, ends the command, shows the foreground notification when allowed and may stop the
 * service. Download callbacks update track states and DRM licenses, delete files when a removal
 * covers the whole content, and pass mapped states to subclasses; the companion builds intents
 * that carry the OfflineContent extra the content-scoped actions require.
 */
package com.bitmovin.player.offline.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bitmovin.player.media.download.BitmovinDownloadManager
import com.bitmovin.player.core.error.ErrorMessageFormatter
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.getFolder
import com.bitmovin.player.offline.manager.DownloadStateMapper
import com.bitmovin.player.offline.manager.OfflineDownloadManager
import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.bitmovin.player.util.ManifestType
import com.bitmovin.player.util.getUserAgent
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Requirements
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * Subclasses supply requirements, scheduler, notification and state callback. The injected
 * HandlerThread is started in init and quit in onDestroy, so each instance needs a fresh,
 * unstarted thread, because a Java thread cannot be started twice.
 */
abstract class BitmovinBaseDownloadService(
    foregroundNotificationId: Int,
    foregroundNotificationUpdateInterval: Long,
    channelId: String?,
    channelNameResourceId: Int,
    channelDescriptionResourceId: Int,
    private val ioHandlerThread: HandlerThread,
    private val drmHandler: DrmUpdateHandler
) : DownloadService(
    foregroundNotificationId,
    foregroundNotificationUpdateInterval,
    channelId,
    channelNameResourceId,
    channelDescriptionResourceId
), DownloadManager.Listener {

    /**
     * Passed to toOfflineContent on every Download conversion; it stays 0 unless the deprecated
     * setFlags is called.
     */
    private var flags = 0
    /**
     * These three lateinit fields are filled only by initialize() from onCreate, so any access
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var userAgent: String
    private lateinit var licenseHelper: OfflineDownloadController
    private lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Runs on ioHandlerThread's looper and is shared by the DRM handler, the state handler and the
     * notification updater, so their work runs in order on that one thread.
     */
    private val handler: Handler
    private val eventHandler: DownloadStateHandler

    /**
     * Read on every onCreate and every RELOAD_CONFIGURATION command, but it feeds a new
     * requirements listener only when none is shared yet.
     */
    abstract fun getRequirements(): Requirements
    /**
     * Receives only downloads whose request carries data; see the list overload below.
     */
    protected abstract fun getForegroundNotification(downloadStates: Array<BitmovinDownloadState>): Notification
    /**
     * Used only when onCreate has to build the shared requirements listener.
     */
    protected abstract override fun getScheduler(): Scheduler?
    protected abstract fun onTaskStateChanged(taskState: BitmovinDownloadState)

    /**
     * Runs during construction, before onCreate; getLooper waits until the started thread has
     * prepared its looper, so handler is valid right away.
     */
    init {
        ioHandlerThread.start()
        handler = Handler(ioHandlerThread.looper)
        eventHandler = DownloadStateHandler(handler)
        // The updater created by the base class is replaced by one that posts its repeats on
        // handler; if the base left it null, the service gets no foreground updater at all.
        foregroundNotificationUpdater?.let {
            foregroundNotificationUpdater = BitmovinNotificationUpdater(foregroundNotificationId, foregroundNotificationUpdateInterval)
        }
    }

    /**
     * Order matters: userAgent must be set before initDrm hands it to drmHandler, and registration
     * comes last so OfflineDownloadManager only sees a fully set-up service.
     */
    private fun initialize() {
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        licenseHelper = OfflineDownloadController(this, this, channelId, 795081)
        userAgent = getUserAgent(applicationContext)
        initDrm()

        OfflineDownloadManager.registerService(this)
    }

    private fun initDrm() {
        // DRM work runs on the shared handler, and its failures come back through the callback as
        // error broadcasts.
        drmHandler.initialize(
            handler,
            userAgent,
            fun(contentId: String, errorCode: Int, replacements: Array<String>) {
                reportError(contentId, errorCode, replacements)
            }
        )

        // Repeated on each RELOAD_CONFIGURATION command so reloaded settings reach the DRM handler
        // again.
        DownloadManagerUtils.configureDrmUpdates(drmHandler)
    }

    /**
     * Fills the message template for errorCode with the replacements and broadcasts it through
     * LocalBroadcastManager, so only receivers in this app process get the content id, code and
     * message.
     */
    private fun reportError(contentId: String, errorCode: Int, replacements: Array<String>) {
        val errorMessage = ErrorMessageFormatter.format(this@BitmovinBaseDownloadService, errorCode, *replacements)
        val errorIntent = Intent(ACTION_CALLBACK_ERROR).apply {
            putExtra(KEY_CALLBACK_SOURCE, contentId)
            putExtra(KEY_CALLBACK_ERROR_CODE, errorCode)
            putExtra(KEY_CALLBACK_ERROR_MESSAGE, errorMessage)
        }
        localBroadcastManager.sendBroadcast(errorIntent)
    }

    protected fun getCompletedTaskCount() = OfflineDownloadManager.getCompletedTaskCount()

    override fun getDownloadManager() = null!!

    /**
     * Null entries and downloads without request data are dropped before mapping, because the
     * mapping asserts a non-null OfflineContent; for [A with data, null, B without data] only A's
     * state reaches the subclass.
     */
    override fun getForegroundNotification(downloads: List<Download?>): Notification {
        val downloadStates = downloads.mapNotNull {
            if (it?.request?.data == null) {
                null
            } else {
                it.toBitmovinDownloadState()
            }
        }

        return getForegroundNotification(downloadStates.toTypedArray())
    }

    /**
     * initialize() must run first, since the lateinit fields are used by every later callback.
     */
    override fun onCreate() {
        initialize()
        channelId?.let {
            NotificationUtil.createNotificationChannel(
                this,
                it,
                channelNameResourceId,
                channelDescriptionResourceId,
                2
            )
        }

        // The listener is kept in OfflineDownloadManager and outlives service instances: only the
        // first instance builds it from its own scheduler, class and requirements, and later
        // instances reuse it unchanged.
        val requirementsListener = OfflineDownloadManager.getRequirementsListener() ?: kotlin.run {
            val scheduler = getScheduler()
            val requirements = getRequirements()
            DownloadRequirementsListener(applicationContext, scheduler, javaClass, requirements).also {
                OfflineDownloadManager.setRequirementsListener(it)
            }
        }

        // Attaches this instance; onDestroy detaches it again.
        requirementsListener.setDownloadService(this)

        OfflineDownloadManager.applyRequirements(getRequirements(), this)
    }

    /**
     * Teardown order matters: unregistering first lets isServiceRunning() report whether another
     * instance is still alive when the listener is detached. The thread quits last with
     * quitSafely, which still handles messages already due but drops delayed ones, such as the
     * next notification update.
     */
    override fun onDestroy() {
        isDestroyed = true
        licenseHelper.stopAllComponents()
        OfflineDownloadManager.unregisterService(this)
        OfflineDownloadManager.getRequirementsListener()?.detachService(this, !OfflineDownloadManager.isServiceRunning())
        foregroundNotificationUpdater?.stopPeriodicUpdates()
        ioHandlerThread.quitSafely()
    }

    /**
     * The base notification always happens; downloads whose OfflineContent cannot be rebuilt with
     * the current flags stop there, and the rest update track states and then DRM before the
     * subclass is told.
     */
    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, exception: Exception?) {
        notifyDownloadChanged(download)
        val content = download.toOfflineContent(flags) ?: return
        eventHandler.updateTrackStates(content, download)
        drmHandler.onDownloadFinished(content, download)
        onTaskStateChanged(download.toBitmovinDownloadState())
    }

    /**
     * Decides whether a removal deletes the whole content folder or only the removed tracks'
     * state.
     */
    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        notifyDownloadRemoved(download)
        val content = download.toOfflineContent(flags) ?: return
        val mimeType = download.request.mimeType
        val isStream = mimeType == ManifestType.Dash.mimeType ||
                mimeType == ManifestType.Hls.mimeType ||
                mimeType == ManifestType.SmoothStreaming.mimeType
        val isProgressive = mimeType == ManifestType.VideoMimeType.Mp4.mimeType

        // A DASH, HLS or Smooth Streaming request with no stream keys covers the whole stream, and
        // an MP4 is always whole, so both delete. An HLS request with two stream keys deletes only
        // if the manager is fully idle with zero failed downloads; while another download still
        // runs it keeps the folder and only drops these tracks.
        val deleteDownloadFiles = (
                isStream && download.request.streamKeys.isEmpty())
                || isProgressive
                || (
                downloadManager.isFullyIdle() &&
                        downloadManager.getFailedDownloadCount() == 0)

        if (deleteDownloadFiles) {
            File(content.getFolder()).deleteRecursively()

            // Only this manager subclass offers flushPendingRemoval; others just get the folder
            // deleted.
            if (downloadManager is BitmovinDownloadManager) {
                downloadManager.flushPendingRemoval()
            }
        } else {
            // Track states are dropped before the DRM license is updated for what is left of the
            // content.
            eventHandler.removeTrackStates(content, download)
            drmHandler.updateDrmLicenseForDownload(content, download)
        }

        // With deleting set, the subclass sees NOT_DOWNLOADED with zero percent and zero bytes,
        // whatever state the removed Download was in.
        onTaskStateChanged(download.toBitmovinDownloadState(true))
    }

    /**
     * Acts only when downloads are not paused and tasks are pending; it clears the idle flag and
     * stops the service once the license controller reports a granted license.
     */
    override fun onIdle(downloadManager: DownloadManager) {
        val offlineManager = OfflineDownloadManager
        if (!offlineManager.isPaused() && offlineManager.hasPendingTasks()) {
            offlineManager.clearIdle()

            if (licenseHelper.isLicenseGranted()) {
                stop()
            }
        }
    }

    /**
     * Every action is handled, then the command is ended, the foreground notification shown and a
     * stop considered, and the service returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, startFlags: Int, startId: Int): Int {
        lastStartId = startId
        taskRemoved = false
        var action: String? = null
        val contentId: String? = intent?.getStringExtra(KEY_CONTENT_ID)

        if (intent != null) {
            action = intent.action
            // Once true it stays true for this instance; the foreground extra or a RESTART action
            // sets it.
            startedInForeground = startedInForeground ||
                    intent.getBooleanExtra(KEY_FOREGROUND, false) ||
                    ACTION_RESTART == action
        }

        // A null intent, as the system sends when it restarts a sticky service, is handled as
        // INIT.
        if (action == null) {
            action = ACTION_INIT
        }

        when (action) {
            ACTION_RELOAD_CONFIGURATION -> {
                OfflineDownloadManager.applyRequirements(getRequirements(), this)
                DownloadManagerUtils.configureDrmUpdates(drmHandler)
            }
            // Both the request and the content are required; the manager is chosen per content,
            // and downloads are resumed right after adding.
            ACTION_ADD_DOWNLOAD -> {
                val downloadRequest = intent?.getParcelableExtra<DownloadRequest>(KEY_DOWNLOAD_REQUEST)
                val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                if (downloadRequest == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_DOWNLOAD_REQUEST extra")
                } else if (offlineContent == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                } else {
                    OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).apply {
                        // intent is non-null here because offlineContent was read from it.
                        addDownload(downloadRequest, intent!!.getIntExtra(KEY_STOP_REASON, 0))
                        resumeDownloads()
                    }
                }
            }
            // Every request in the list gets the same stop reason, and downloads are resumed once
            // after all are added.
            ACTION_ADD_DOWNLOADS -> {
                val downloadRequests = intent?.getParcelableArrayListExtra<DownloadRequest>(KEY_DOWNLOAD_REQUESTS)
                val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                if (downloadRequests == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_DOWNLOAD_REQUEST extra")
                } else if (offlineContent == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                } else {
                    OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).apply {
                        val stopReason = intent!!.getIntExtra(KEY_STOP_REASON, 0)

                        for (downloadRequest in downloadRequests) {
                            addDownload(downloadRequest, stopReason)
                        }
                        resumeDownloads()
                    }
                }
            }
            ACTION_RESUME_DOWNLOADS -> {
                val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                if (offlineContent == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                } else {
                    OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).resumeDownloads()
                }
            }
            // The requirements extra is never applied; requirements here come only from
            // getRequirements().
            ACTION_SET_REQUIREMENTS -> {
                val requirements = intent?.getParcelableExtra<Requirements>(KEY_REQUIREMENTS)
                if (requirements == null) {
                    Log.e(TAG, "Ignored SET_REQUIREMENTS: Missing $KEY_REQUIREMENTS extra")
                } else {
                    Log.e(TAG, "Ignored SET_REQUIREMENTS: Not supported")
                }
            }
            // The stop reason goes to the download named by the KEY_CONTENT_ID extra read at the
            // top of this method.
            ACTION_SET_STOP_REASON -> {
                if (intent == null || !intent.hasExtra(KEY_STOP_REASON)) {
                    Log.e(TAG, "Ignored SET_STOP_REASON: Missing $KEY_STOP_REASON extra")
                } else {
                    val offlineContent = intent.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                    if (offlineContent == null) {
                        Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                    } else {
                        OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).setStopReason(contentId, intent.getIntExtra(KEY_STOP_REASON, 0))
                    }
                }
            }
            ACTION_REMOVE_ALL_DOWNLOADS -> {
                val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                if (offlineContent == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                } else {
                    OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).removeAllDownloads()
                }
            }
            ACTION_PAUSE_DOWNLOADS -> {
                val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                if (offlineContent == null) {
                    Log.e(TAG, "Ignored ADD_DOWNLOAD: Missing $KEY_OFFLINE_CONTENT extra")
                } else {
                    OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).pauseDownloads()
                }
            }
            // When the content extra is absent nothing is removed and nothing is logged.
            ACTION_REMOVE_DOWNLOAD -> {
                if (contentId == null) {
                    Log.e(TAG, "Ignored REMOVE_DOWNLOAD: Missing $KEY_CONTENT_ID extra")
                } else {
                    val offlineContent = intent?.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                    if (offlineContent != null) {
                        OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).removeDownload(contentId)
                    }
                }
            }
            // Each id fetches the manager again for the same content before removing that id.
            ACTION_REMOVE_DOWNLOADS -> {
                val contentIds = intent?.getStringArrayListExtra(KEY_CONTENT_IDS)
                if (contentIds == null || contentIds.isEmpty()) {
                    Log.e(TAG, "Ignored REMOVE_DOWNLOAD: Missing $KEY_CONTENT_ID extra")
                } else {
                    val offlineContent = intent!!.getParcelableExtra<OfflineContent>(KEY_OFFLINE_CONTENT)
                    for (id in contentIds) {
                        OfflineDownloadManager.getBitmovinDownloadManager(offlineContent, applicationContext, userAgent).removeDownload(id)
                    }
                }
            }
            // No work here, and these two actions are also kept out of the stop check below.
            ACTION_RESTART, ACTION_INIT -> {
            }
            else -> {
                Log.e(TAG, "Ignored unrecognized action: $action")
            }
        }
        OfflineDownloadManager.endCommand()
        // Make sure startForeground is called before returning.
        var notificationUpdater = foregroundNotificationUpdater
        // The notification is shown only on API 26 and above when the service was started in the
        // foreground; otherwise the local copy is cleared so nothing is shown.
        if (notificationUpdater != null && !(Util.SDK_INT >= 26 && startedInForeground)) {
            notificationUpdater = null
        }

        notificationUpdater?.showNotificationIfNotAlready()

        isStopped = false

        // With pending tasks and a granted license the service stops after any content command;
        // INIT and RESTART never stop it, so a system restart does not end the service at once.
        if (OfflineDownloadManager.hasPendingTasks() &&
            licenseHelper.isLicenseGranted() &&
            action != ACTION_INIT && action != ACTION_RESTART
        ) {
            stop()
        }

        return START_STICKY
    }

    /**
     * Only downloads converted after this call use the new flags.
     */
    @Deprecated("")
    protected fun setFlags(flags: Int) {
        this.flags = flags
    }

    /**
     * The !! throws if the content cannot be rebuilt; both download callbacks have already
     * returned in that case using the same flags.
     */
    private fun Download.toBitmovinDownloadState(
        deleting: Boolean = false
    ) = BitmovinDownloadState(
        this.toOfflineContent(flags)!!,
        this.request.id,
        if (deleting) OfflineOptionEntryState.NOT_DOWNLOADED else DownloadStateMapper.map(this.state),
        if (deleting) 0F else this.percentDownloaded,
        if (deleting) 0L else this.bytesDownloaded
    )

    /**
     * Posts its repeats on the shared handler, so notification refreshes run in line with DRM and
     * state work.
     */
    private inner class BitmovinNotificationUpdater(notificationId: Int, updateInterval: Long)
        : ForegroundNotificationUpdater(notificationId, updateInterval) {
        private val updateRunnable = Runnable { this.update() }

        // Builds the notification from every download OfflineDownloadManager knows of and calls
        // startForeground each time, which also refreshes a notification that is already shown.
        override fun update() {
            val notification = getForegroundNotification(OfflineDownloadManager.getDownloads())
            val service = this@BitmovinBaseDownloadService
            service.startForeground(notificationId, notification)
            notificationDisplayed = true
            if (periodicUpdatesStarted) {
                // Only an earlier pending update is cleared, so one update stays queued while the
                // DRM and download-state work on the shared handler is kept.
                handler.removeCallbacks(updateRunnable)
                handler.postDelayed(updateRunnable, updateInterval)
            }
        }
    }

    companion object {
        /**
         * Always sends stop reason 0, so added downloads may start at once.
         */
        @JvmStatic
        fun sendAddDownloads(
            context: Context,
            clazz: Class<out DownloadService>,
            downloadRequests: ArrayList<DownloadRequest>,
            offlineContent: OfflineContent,
            foreground: Boolean
        ) {
            val intent = buildAddDownloadsIntent(context, clazz, downloadRequests, 0, foreground).apply {
                putExtra(KEY_OFFLINE_CONTENT, offlineContent)
            }
            startService(context, intent, foreground)
        }

        /**
         * Puts the content on the intent so the service can pick the manager that owns these ids.
         */
        @JvmStatic
        fun sendRemoveDownloads(
            context: Context,
            clazz: Class<out DownloadService>,
            ids: ArrayList<String>,
            offlineContent: OfflineContent,
            foreground: Boolean
        ) {
            val intent = buildRemoveDownloadsIntent(context, clazz, ids, foreground).apply {
                putExtra(KEY_OFFLINE_CONTENT, offlineContent)
            }
            startService(context, intent, foreground)
        }

        /** Starts the service if not started already and resumes all downloads.  */
        @JvmStatic
        fun sendResumeDownloads(
            context: Context,
            clazz: Class<out DownloadService>,
            offlineContent: OfflineContent,
            foreground: Boolean
        ) {
            // The OfflineContent extra is required; without it the service logs the command and
            // ignores it.
            val intent = buildResumeDownloadsIntent(context, clazz, foreground).apply {
                putExtra(KEY_OFFLINE_CONTENT, offlineContent)
            }
            startService(context, intent, foreground)
        }

        /** Starts the service if not started already and removes all downloads.  */
        @JvmStatic
        fun sendRemoveAllDownloads(
            context: Context,
            clazz: Class<out DownloadService>,
            offlineContent: OfflineContent,
            foreground: Boolean
        ) {
            val intent = buildRemoveAllDownloadsIntent(context, clazz, foreground).apply {
                putExtra(KEY_OFFLINE_CONTENT, offlineContent)
            }
            startService(context, intent, foreground)
        }

        /** Starts the service if not started already and pauses all downloads.  */
        @JvmStatic
        fun sendPauseDownloads(
            context: Context,
            clazz: Class<out DownloadService>,
            offlineContent: OfflineContent,
            foreground: Boolean
        ) {
            val intent = buildPauseDownloadsIntent(context, clazz, foreground).apply {
                putExtra(KEY_OFFLINE_CONTENT, offlineContent)
            }
            startService(context, intent, foreground)
        }

        /** Builds an intent to add new downloads.  */
        @JvmStatic
        fun buildAddDownloadsIntent(
            context: Context,
            clazz: Class<out DownloadService>,
            downloadRequests: ArrayList<DownloadRequest>,
            stopReason: Int,
            foreground: Boolean
        ): Intent {
            // The base getIntent sets the component, action and foreground flag; the service reads
            // the list and stop reason back by these keys.
            return DownloadService.getIntent(context, clazz, ACTION_ADD_DOWNLOADS, foreground)
                .putParcelableArrayListExtra(KEY_DOWNLOAD_REQUESTS, downloadRequests)
                .putExtra(KEY_STOP_REASON, stopReason)
        }

        /** Builds an intent to remove downloads.  */
        @JvmStatic
        fun buildRemoveDownloadsIntent(
            context: Context,
            clazz: Class<out DownloadService>,
            ids: ArrayList<String>,
            foreground: Boolean
        ): Intent {
            // The service ignores this intent when the id list is empty.
            return DownloadService.getIntent(context, clazz, ACTION_REMOVE_DOWNLOADS, foreground)
                .putStringArrayListExtra(KEY_CONTENT_IDS, ids)
        }

        /**
         * Keys for the extras added by this class; the service and the intent builders must use
         * the same strings.
         */
        const val KEY_OFFLINE_CONTENT = "offline_content"
        const val KEY_DOWNLOAD_REQUESTS = "download_requests"
        const val KEY_CONTENT_IDS = "content_ids"

        /**
         * Extras of the ACTION_CALLBACK_ERROR broadcast sent by reportError.
         */
        const val KEY_CALLBACK_SOURCE = "callback_source"
        const val KEY_CALLBACK_ERROR_CODE = "error_code"
        const val KEY_CALLBACK_ERROR_MESSAGE = "error_message"

        const val ACTION_CALLBACK_ERROR = "com.bitmovin.player.callback.error"
        const val ACTION_RELOAD_CONFIGURATION = "com.bitmovin.player.downloadService.action.RELOAD_CONFIGURATION"
        /**
         * Both action strings use the base library's action prefix although they are defined here,
         * so they must not clash with the base class's own actions.
         */
        const val ACTION_ADD_DOWNLOADS = "com.google.android.exoplayer.downloadService.action.ADD_DOWNLOADS"
        const val ACTION_REMOVE_DOWNLOADS = "com.google.android.exoplayer.downloadService.action.REMOVE_DOWNLOADS"
    }
}

/*
 * Starts a license-check stack for the download service on a shared event thread and mirrors its
 * outcome into OfflineDownloadManager.licenseGranted. The init block starts the event thread, then
 * the two services, then the license manager built from them, and only after that registers event
 * listeners. Three specific error codes revoke the flag, post a notification and stop the service.
 * A validation event refreshes the flag and re-sends ACTION_INIT. stopAllComponents shuts the
 * whole stack down.
 */
package com.bitmovin.player.offline.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.bitmovin.player.R
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.LicenseValidatedEvent
import com.bitmovin.player.core.offline.license.LicenseChecker
import com.bitmovin.player.services.config.ConfigService
import com.bitmovin.player.services.config.ConfigServiceImpl
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.services.deficiency.DeficiencyServiceImpl
import com.bitmovin.player.services.event.EventEmitterThread
import com.bitmovin.player.services.event.EventEmitterThreadImpl
import com.bitmovin.player.services.license.LicenseManager
import com.bitmovin.player.services.license.LicenseManagerImpl
import com.bitmovin.player.services.license.LicenseRequest
import com.bitmovin.player.services.license.LicenseState
import com.bitmovin.player.offline.download.OfflineDownloadManager
import com.bitmovin.player.util.toUrl
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.NotificationUtil

/**
 * OfflineDownloadController validates the player license for the download service.
 * On license errors a notification is shown and the download service is stopped.
 * */
@Suppress("TooManyFunctions", "TooGenericExceptionThrown")
internal class OfflineDownloadController constructor(
    context: Context,
    private val downloadService: DownloadService,
    private val channelId: String?,
    private val notificationId: Int
) : LicenseChecker {

    /**
     * Only the application context is stored; the context passed to the constructor is not kept.
     */
    private val context: Context = context.applicationContext

    private val workerThread: EventEmitterThread
    private val cacheManager: DeficiencyService
    private val contentSource: ConfigService
    private val downloadManager: LicenseManager

    init {
        // Events are delivered through a handler on the main looper; every component below is
        // given this thread, so it has to start first.
        workerThread = EventEmitterThreadImpl(Handler(this.context.mainLooper)).apply {
            start()
        }

        cacheManager = DeficiencyServiceImpl(
            context = this.context,
            thread = workerThread
        ).apply {
            start()
        }

        contentSource = ConfigServiceImpl(
            context = this.context,
            thread = workerThread
        ).apply {
            start()
        }

        // Built last because it takes both services; its request uses the source URL and retry
        // count read from contentSource.
        downloadManager = LicenseManagerImpl(
            thread = workerThread,
            configService = contentSource,
            deficiencyService = cacheManager,
            licenseRequest = contentSource.run {
                LicenseRequest(getSourceUrl().toUrl(), getRetryCount())
            },
            mainHandler = Handler(Looper.getMainLooper())
        ).apply {
            start()
        }

        registerListeners()

        // Seeds the shared flag from the state right after start; the listeners keep it current
        // from then on.
        OfflineDownloadManager.licenseGranted = isLicenseGranted()
    }

    override fun isLicenseGranted(): Boolean {
        return downloadManager.getLicenseState() == LicenseState.GRANTED
    }

    /**
     * Stops the components in reverse start order, leaving the shared event thread for last
     * because every other component uses it.
     */
    fun stopAllComponents() {
        downloadManager.stop()
        contentSource.stop()
        cacheManager.stop()
        workerThread.stop()
    }

    private fun showLicenseErrorNotification() {
        // With a null channel id no notification is posted, but the error listener still revokes
        // the flag and stops the service.
        channelId?.let {
            val builder = NotificationCompat.Builder(context, it)
            builder.setSmallIcon(R.drawable.exo_controls_play)
            builder.setContentTitle("License Error")
            builder.setStyle(NotificationCompat.BigTextStyle().bigText("Player license was denied"))

            val notification = builder.build()
            NotificationUtil.setNotification(context, notificationId, notification)
        }
    }

    private fun registerListeners() {
        workerThread.addListener(ErrorEvent::class, {
            when (it.code) {
                // Only these three codes revoke the license flag; any other error is ignored here.
                1016,
                1017,
                1018 -> {
                    OfflineDownloadManager.licenseGranted = false
                    showLicenseErrorNotification()
                    downloadService.stop()
                }
                else -> {}
            }
        })

        workerThread.addListener(LicenseValidatedEvent::class, {
            // Re-reads the license state instead of assuming it was granted.
            OfflineDownloadManager.licenseGranted = isLicenseGranted()

            // Targets the running service's own class and asks it to reinitialise through
            // ACTION_INIT; if the start is refused, the failure is only logged.
            val intent = DownloadService.getIntent(
                context,
                downloadService::class.java,
                DownloadService.ACTION_INIT
            )
            try {
                downloadService.startService(intent)
            } catch (e: IllegalStateException) {
                Log.e("Bitmovin", "Could not reinit downloadService, after granted license")
                e.printStackTrace()
            }
        })
    }
}

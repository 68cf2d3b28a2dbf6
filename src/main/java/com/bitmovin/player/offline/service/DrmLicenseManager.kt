package com.bitmovin.player.offline.service

import android.content.Context
import android.os.Build
import com.bitmovin.player.DrmException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.error.message.ErrorMessageFormatter
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import com.bitmovin.player.offline.drm.DrmSessionInfo
import com.bitmovin.player.offline.drm.DrmSessionStore
import com.bitmovin.player.offline.getDataFile
import com.bitmovin.player.offline.getDrmFile
import com.bitmovin.player.offline.service.license.OfflineDownloadTask
import com.bitmovin.player.util.ScopeFactory
import com.bitmovin.player.util.getUserAgent
import com.bitmovin.player.util.support.DrmLicenseUtils
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.UnsupportedDrmException as ExoUnsupportedDrmException
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A class used to manage DRM license renewal, query DRM licenses, and delegate error/license update
 * events.
 *
 * @param offlineContent The offline content to manage.
 * @param listener The listener to notify when an event occurs.
 * @param context A context whose application context is used.
 */
internal class DrmLicenseManager(
    private val offlineContent: OfflineContent,
    private var listener: OfflineContentManagerListener?,
    context: Context,
    private val networkConnectionStateProvider: DownloadServiceHelper,
    private val scopeProvider: ScopeFactory,
) {
    /**
     * Only the application context is kept, so no activity is held. It is nullable so release()
     * can drop it, after which getContext() throws.
     */
    private var context: Context? = context.applicationContext
    private var licenseJob: Job? = null
    private var released = false
    /**
     * Resolved once while the context is still set, so background work can still use it after
     * release() clears the context.
     */
    private val userAgent = getContext().getUserAgent()
    /**
     * Cancelled in release(), which also cancels any renewal launched in it.
     */
    private val scope = scopeProvider.createMainScope("OfflineLicenseManager")

    private fun getContext() = checkNotNull(context) { "You must not use the OfflineContentManager after it has been released." }

    /**
     * Notifies the [listener] that the DRM license has been updated unless this [DrmLicenseManager] instance
     * is already released.
     */
    private fun notifyLicenseUpdatedIfActive() {
        // A renewal started before release() can still finish, so results are dropped once this
        // instance is released.
        if (released) return
        notifyLicenseUpdated()
    }

    /**
     * Notifies the [listener] that the DRM license has been updated.
     */
    private fun notifyLicenseUpdated() {
        listener?.onDrmLicenseUpdated(offlineContent.sourceItem)
    }

    private fun ensureNotReleased() {
        check(!released) { "You must not use the OfflineContentManager after it has been released." }
    }

    /**
     * Returns the remaining DRM license duration if a license is present and valid.
     *
     * @return The remaining license durations, or zero durations if no license is stored.
     * @throws DrmException thrown when the DRM session failed to initialize.
     * @throws UnsupportedDrmException thrown if the DRM scheme specified is not supported or cannot be instantiated.
     */
    @Synchronized
    @Throws(IOException::class, UnsupportedDrmException::class, DrmException::class)
    fun getLicenseInformation(): DrmLicenseInformation {
        ensureNotReleased()
        // load() gives null when no license is stored, which queryLicenseInformation turns into
        // zero durations.
        val offlineKey = DrmSessionInfo(offlineContent.getDrmFile()).load()
        return queryLicenseInformation(offlineKey)
    }

    /**
     * Releases all resources associated with this [DrmLicenseManager] instance and stops all activity.
     */
    @Synchronized
    fun release() {
        ensureNotReleased()
        // The flag is set first, so anything still running sees the instance as released before
        // the scope is cancelled. A second call throws in ensureNotReleased().
        released = true
        scope.cancel()
        context = null
        listener = null
    }

    /**
     * Renews the DRM license.
     */
    @Synchronized
    fun updateLicense() {
        ensureNotReleased()

        // Below API 18 there is no offline DRM support, so this is a silent no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Disregard this operation if DRM is not supported.
            return
        }

        try {
            val drmSessionInfo = DrmSessionStore[offlineContent.getDrmFile()]
            // With no stored license there is nothing to release and the listener is not told.
            val offlineKey = drmSessionInfo.load() ?: return // return if no license is stored
            val drmConfig: DRMConfiguration? = offlineContent.sourceItem.getDrmConfiguration(WidevineConfiguration.UUID)

            // Release current license
            if (drmConfig != null) {
                // A failed server-side release is logged and ignored, so the local license is
                // still deleted and the listener still notified.
                try {
                    DrmLicenseUtils.releaseLicense(offlineKey, drmConfig, userAgent)
                } catch (e: DrmSession.DrmSessionException) {
                    ServiceLogger.getLogger().debug(DrmLicenseUtils.releaseFailedMessage, e)
                    e.printStackTrace()
                    // Ignore and continue.
                }

                drmSessionInfo.release() // Delete the stored license
                notifyLicenseUpdated()
            } else {
                // Without a Widevine configuration the stored license is kept and error 3021 is
                // reported instead.
                val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 3021)
                notifyError(ErrorEvent(3021, errorMessage))
            }
        } catch (e: ExoUnsupportedDrmException) {
            val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 4000, args = *arrayOf(e.message))
            notifyError(ErrorEvent(4000, errorMessage, e))
        } catch (e: IOException) {
            val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 4001, args = *arrayOf(offlineContent.getDataFile().path))
            notifyError(ErrorEvent(4001, errorMessage))
        }
    }

    /**
     * Schedules a DRM license download on a background thread.
     *
     * @param onlyIfTracked `true` to renew only content that has stored track states, `false` to
     * fetch a license in any case.
     * @throws NoConnectionException if there's no active network connection
     */
    @Synchronized
    @Throws(NoConnectionException::class)
    fun scheduleLicenseRenewal(onlyIfTracked: Boolean) {
        ensureNotReleased()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Disregard this operation if DRM is not supported.
            return
        }

        // This check comes before the running job is cancelled, so an ongoing renewal survives a
        // call made while offline.
        if (!networkConnectionStateProvider.isNetworkConnected) {
            throw NoConnectionException("No network connection available")
        }

        // Only one renewal runs at a time. A new call replaces the previous one, so the last call
        // wins.
        licenseJob?.cancel()
        licenseJob = scope.launch {
            renewLicense(onlyIfTracked)
        }
    }

    /**
     * Notifies the [listener] that an error has occurred.
     *
     * @param errorEvent The event that occurred.
     */
    private fun notifyError(errorEvent: ErrorEvent) {
        listener?.onError(offlineContent.sourceItem, errorEvent)
    }

    /**
     * Notifies the [listener] that an error has occurred, unless this [DrmLicenseManager] instance is
     * already released.
     *
     * @param errorEvent The event that occurred.
     */
    private fun notifyErrorIfActive(errorEvent: ErrorEvent) {
        if (released) return
        notifyError(errorEvent)
    }

    /**
     * Returns the remaining DRM license duration if a license is present and valid.
     *
     * @param offlineKeySetId The license key set ID to query.
     * @return The remaining license durations, or zero durations if no key set ID is given.
     * @throws DrmException thrown when the DRM session failed to initialize.
     * @throws UnsupportedDrmException thrown if the DRM scheme specified is not supported or cannot be instantiated.
     */
    @Synchronized
    @Throws(UnsupportedDrmException::class, DrmException::class)
    fun queryLicenseInformation(offlineKeySetId: ByteArray?): DrmLicenseInformation {
        ensureNotReleased()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Disregard this operation if DRM is not supported
            return DrmLicenseInformation(0, 0)
        }

        try {
            // The Widevine configuration is checked before the key set, so a missing configuration
            // throws even when no license is stored.
            val drmConfig: DRMConfiguration = offlineContent.sourceItem.getDrmConfiguration(WidevineConfiguration.UUID) ?: throw UnsupportedDrmException("Only Widevine DRM protection is supported")

            if (offlineKeySetId != null) {
                // The first and second values of the pair fill the two fields of
                // DrmLicenseInformation in that order.
                val licenseDuration = DrmLicenseUtils.getLicenseDurationRemaining(offlineKeySetId, drmConfig.licenseUrl, userAgent)
                return DrmLicenseInformation(licenseDuration.first, licenseDuration.second)
            }

            // No license key set is stored
            return DrmLicenseInformation(0, 0)
        } catch (e: DrmSession.DrmSessionException) {
            // ExoPlayer exceptions are rewrapped as player exceptions, keeping only their cause.
            throw DrmException(e.cause)
        } catch (e: ExoUnsupportedDrmException) {
            val cause: Throwable? = e.cause
            throw UnsupportedDrmException(cause)
        }
    }

    /**
     * Renews the DRM license for this content within a coroutine.
     *
     * @param onlyIfTracked `true` to renew only content that has stored track states, `false` to
     * fetch a license in any case.
     */
    private suspend fun renewLicense(onlyIfTracked: Boolean) {
        try {
            // The download blocks, so it runs on the IO dispatcher. Execution resumes in the main
            // scope for notifications.
            val newLicenseDownloaded = withContext(scopeProvider.dispatchers.io) {
                OfflineDownloadTask(
                    offlineContent,
                    userAgent,
                    onlyIfTracked,
                    null
                ).downloadContent()
            }

            // If no new license was obtained, the listener is not notified.
            if (newLicenseDownloaded) {
                notifyLicenseUpdatedIfActive()
            }
        } catch (e: DrmSession.DrmSessionException) {
            // This throws if the job was cancelled by release() or by a newer renewal. That means
            // no error is reported for an abandoned run, and getContext() is not reached after
            // release().
            coroutineContext.ensureActive()
            val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 4000, args = *arrayOf(e.message))
            notifyErrorIfActive(ErrorEvent(4000, errorMessage, e))
        } catch (e: IOException) {
            coroutineContext.ensureActive()
            val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 4001, args = *arrayOf(offlineContent.getDataFile().path))
            notifyErrorIfActive(ErrorEvent(4001, errorMessage))
        } catch (e: ExoUnsupportedDrmException) {
            coroutineContext.ensureActive()
            val errorMessage = ErrorMessageFormatter.format(context = getContext(), errorCode = 3021)
            notifyErrorIfActive(ErrorEvent(3021, errorMessage, e))
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}

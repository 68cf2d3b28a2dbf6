package com.bitmovin.player.offline

import android.content.Context
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.LicenseQueryException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.bitmovin.player.offline.service.ContentDownloadManager
import com.bitmovin.player.offline.service.DownloadServiceHelper
import com.bitmovin.player.offline.service.DrmLicenseManager
import com.bitmovin.player.util.ProviderFactory
import com.google.android.exoplayer2.util.Util
import java.io.IOException

/**
 * Per-item facade over a license manager and a download manager. It is built only through the
 * companion factory methods.
 */
class OfflineContentManager private constructor(
        sourceItem: SourceItem,
        location: String,
        id: String,
        listener: OfflineContentManagerListener,
        context: Context,
        downloadServiceClass: Class<out BitmovinDownloadService>,
        flags: Int = 0) {

    companion object {
        /**
         * Creates a new OfflineContentManager for the given SourceItem.
         *
         * @param sourceItem the source item that is managed.
         * @param location the download location of the source item.
         * @param id the content identifier of the source item.
         * @param listener the download and license callback.
         * @param context the application context.
         *
         * @return Returns the OfflineContentManager for the given source item.
         */
        @JvmStatic
        fun getOfflineContentManager(sourceItem: SourceItem, location: String, id: String, listener: OfflineContentManagerListener, context: Context): OfflineContentManager {
            // The service class is resolved once here and passed in, so a later
            // setDownloadServiceClass does not affect this manager.
            return OfflineContentManager(sourceItem, location, id, listener, context, OfflineSettings.resolveDownloadServiceClass())
        }

        /**
         * Creates a new OfflineContentManager for the given SourceItem.
         *
         * @param sourceItem the source item that is managed.
         * @param location the download location of the source item.
         * @param id the content identifier of the source item.
         * @param listener the download and license callback.
         * @param context the application context.
         * @param flags the flags.
         *
         * @return Returns the OfflineContentManager for the given source item.
         */
        @Deprecated("flags parameter is not supported any more.", ReplaceWith("getOfflineContentManager(sourceItem, location, id, listener, context)"))
        @JvmStatic
        fun getOfflineContentManager(sourceItem: SourceItem, location: String, id: String, listener: OfflineContentManagerListener, context: Context, flags: Int): OfflineContentManager {
            // flags is still forwarded to the download manager.
            return OfflineContentManager(sourceItem, location, id, listener, context, OfflineSettings.resolveDownloadServiceClass(), flags)
        }

        /**
         * Set the download service class for downloads. This is needed to start a
         * foreground download service. This method must be invoked before any class
         * is accessing the OfflineContentManager using the `getOfflineContentManager`
         * methods.
         *
         * @param downloadServiceClass Class implementing the bitmovin download service.
         */
        @JvmStatic
        fun setDownloadServiceClass(downloadServiceClass: Class<out BitmovinDownloadService>) {
            val currentDownloadServiceClass = OfflineSettings.getDownloadServiceClass()
            // Setting the same class again is accepted. Setting a different class after one is
            // stored throws IllegalArgumentException.
            require(currentDownloadServiceClass == null || currentDownloadServiceClass == downloadServiceClass) {
                "Using different download services is not allowed. Already set to ${currentDownloadServiceClass?.simpleName}"
            }

            OfflineSettings.setDownloadServiceClass(downloadServiceClass)
        }

        /**
         * Set the offline configuration.
         *
         * @param offlineConfiguration the offline configuration.
         */
        @Deprecated("Additional parameter context required.", ReplaceWith("setOfflineConfiguration(context, offlineConfiguration)"))
        @JvmStatic
        fun setOfflineConfiguration(offlineConfiguration: OfflineConfiguration) {
            // This variant only stores the configuration and does not send anything to the
            // download service.
            OfflineSettings.setOfflineConfiguration(offlineConfiguration)
        }

        /**
         * Set the offline configuration.
         *
         * @param context the application context.
         * @param offlineConfiguration the offline configuration.
         */
        @JvmStatic
        fun setOfflineConfiguration(context: Context, offlineConfiguration: OfflineConfiguration) {
            // The configuration is stored before the service is started, so the reload action sees
            // the new values.
            OfflineSettings.setOfflineConfiguration(offlineConfiguration)

            val intent = ProviderFactory.getInstance().createServiceIntent(context, OfflineSettings.resolveDownloadServiceClass())
            intent.action = "com.bitmovin.player.downloadService.action.RELOAD_CONFIGURATION"
            // ExoPlayer's Util starts a foreground service on API 26 and above, and a plain
            // service below that.
            Util.startForegroundService(context, intent)
        }

        /**
         * Get the offline configuration.
         *
         * @return the offline configuration.
         */
        @JvmStatic
        fun getOfflineConfiguration(): OfflineConfiguration {
            return OfflineSettings.getOfflineConfiguration()
        }
    }

    /**
     * Order matters: the content resolves its encoded ID first, and the license manager must exist
     * before its scheduleLicenseRenewal is handed to the download manager.
     */
    private val content = OfflineContent(sourceItem, location, id)
    private val serviceHelper = DownloadServiceHelper(context)
    /**
     * Both managers share one service helper and the shared resources from OfflineSettings.
     */
    private val licenseManager = DrmLicenseManager(content, listener, context, serviceHelper, OfflineSettings.getSharedResources())
    private val downloadManager = ContentDownloadManager(content, listener, context, downloadServiceClass, serviceHelper, licenseManager::scheduleLicenseRenewal, OfflineSettings.getSharedResources(), flags)

    /**
     * Renews the offline license of the source item.
     */
    @Throws(NoConnectionException::class)
    fun renewOfflineLicense() {
        // true selects renewal, while downloadLicense passes false.
        this.licenseManager.scheduleLicenseRenewal(true)
    }

    /**
     * Resumes the suspended download of the source item.
     */
    fun resume() {
        this.downloadManager.resumeDownload()
    }

    /**
     * Suspends the download of the source item.
     */
    fun suspend() {
        this.downloadManager.pauseDownload()
    }

    /**
     * Downloads the source item.
     */
    @Throws(NoConnectionException::class)
    fun process(offlineContentOptions: OfflineContentOptions) {
        this.downloadManager.enqueue(offlineContentOptions)
    }

    /**
     * Download the offline license.
     */
    @Throws(NoConnectionException::class)
    fun downloadLicense() {
        // false selects an initial download, while renewOfflineLicense passes true.
        this.licenseManager.scheduleLicenseRenewal(false)
    }

    /**
     * Releases the offline license of the source item.
     */
    fun releaseLicense() {
        this.licenseManager.updateLicense()
    }

    /**
     *  Asks for the available offline options
     */
    fun getOptions() {
        this.downloadManager.requestOptions()
    }

    /**
     *  Delete asset and remove the downloaded data
     */
    fun deleteAll() {
        this.downloadManager.removeDownload()
    }

    /**
     *  Release all download engine resources
     */
    fun release() {
        // The license manager is released before the download manager.
        this.licenseManager.release()
        this.downloadManager.release()
    }

    /**
     * Queries the used storage size of downloads
     */
    fun getUsedStorage(): Long {
        return downloadManager.downloadedSize
    }

    /**
     * Returns the offline license information of the source item.
     */
    @Throws(IOException::class, UnsupportedDrmException::class, LicenseQueryException::class)
    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation {
        // IOException, UnsupportedDrmException and LicenseQueryException from the license manager
        // propagate to the caller.
        return this.licenseManager.licenseInformation
    }

    @Throws(IOException::class, DrmLicenseKeyExpiredException::class)
    fun getOfflineSourceItem(): OfflineSourceItem {
        // IOException and DrmLicenseKeyExpiredException from the download manager propagate to the
        // caller.
        return this.downloadManager.offlineSourceItem
    }
}

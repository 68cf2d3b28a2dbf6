/*
 * Makes sure a piece of offline content holds a Widevine license, running as a Runnable that
 * reports to an optional listener. downloadContent reads the stored track states and the stored
 * key set id. If no key set is stored, it resolves a DRM-bearing Format from the DASH, HLS or
 * Smooth source, acquires a license and stores it. If a key set is stored and its remaining or
 * future duration is not unlimited, it either renews it or releases it and fetches a new one.
 * Manifests and formats load over HTTP, read through the offline cache whenever a cache is passed.
 */
package com.bitmovin.player.offline.service.license

import android.net.Uri
import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.drm.WidevineConfiguration
import com.bitmovin.player.config.media.MediaSourceType
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.media.datasource.HttpDataSourceFactory
import com.bitmovin.player.media.source.dash.manifest.BitmovinDashManifestParser
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineDownloadHelper
import com.bitmovin.player.offline.OfflineDownloaderFactory
import com.bitmovin.player.offline.cache.OfflineCacheFactory
import com.bitmovin.player.offline.drm.DrmSessionStore
import com.bitmovin.player.offline.drm.DrmSessionStoreFactory
import com.bitmovin.player.offline.getCacheDirectory
import com.bitmovin.player.offline.getDataFile
import com.bitmovin.player.offline.getDrmFile
import com.bitmovin.player.offline.tracks.TrackStateStoreFactory
import com.bitmovin.player.util.ProviderFactory
import com.bitmovin.player.util.support.DrmLicenseUtils
import com.bitmovin.player.util.toMediaItem
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import java.io.IOException

/**
 * With onlyIfTracked true and no stored track states, nothing is fetched. Of streamKeys, only the
 * first entry is used to pick the format.
 */
internal class OfflineDownloadTask(
    private val offlineContent: OfflineContent,
    private val userAgent: String,
    private val onlyIfTracked: Boolean = true,
    private val streamKeys: List<StreamKey>? = null
) : Runnable {

    internal interface DownloadCallback {
        fun onDownloadFinished(contentId: String, downloaded: Boolean)

        fun onDownloadError(contentId: String, error: Exception)
    }

    /**
     * When null, results and errors from run are dropped.
     */
    private var listener: DownloadCallback? = null

    fun setListener(listener: DownloadCallback?) {
        this.listener = listener
    }

    /**
     * Every Exception from downloadContent, including the checked DRM and interruption errors, is
     * printed and passed to onDownloadError instead of being rethrown.
     */
    override fun run() {
        try {
            val result = downloadContent()
            listener?.onDownloadFinished(offlineContent.contentID, result)
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.onDownloadError(offlineContent.contentID, exception)
        }
    }

    @Throws(
        IOException::class,
        DrmSession.DrmSessionException::class,
        UnsupportedDrmException::class,
        InterruptedException::class
    )
    /**
     * Returns false when the source has no Widevine configuration or the stored license is
     * unlimited; true after a renewal or a re-fetch; with no stored key set, the result of
     * fetchAndStoreFormat; and on the untracked early exit, whether a key set is stored.
     */
    fun downloadContent(): Boolean {
        val configuration = offlineContent.sourceItem.getDrmConfiguration(WidevineConfiguration.UUID)
            ?: return false
        val trackStateStore = TrackStateStoreFactory.create(offlineContent.getDataFile())
        val trackStates = trackStateStore.load(*OfflineDownloaderFactory.downloaderTypes)
        val drmSessionStore = DrmSessionStoreFactory.create(offlineContent.getDrmFile())
        val storedKeySetId = drmSessionStore.keySetId

        // The session store is released on this early exit only, and the result reports whether a
        // license already exists.
        if (onlyIfTracked && trackStates.isEmpty()) {
            drmSessionStore.release()
            return storedKeySetId != null
        }

        // created only when a format has to be fetched
        val cache = lazy {
            OfflineCacheFactory.getCache(offlineContent.getCacheDirectory())
        }
        // A null id and an empty id both count as having no license yet, so a fresh one is
        // fetched.
        if (storedKeySetId == null || storedKeySetId.isEmpty()) {
            return fetchAndStoreFormat(configuration, drmSessionStore, streamKeys, cache.value)
        }
        val (remaining, maxFuture) = DrmLicenseUtils.getLicenseDurationRemaining(
            storedKeySetId,
            configuration.licenseUrl,
            userAgent
        )

        // nothing to do when the stored license never expires
        if (remaining == null || remaining != Long.MAX_VALUE || maxFuture == null || maxFuture != Long.MAX_VALUE) {
            // A renewable license is renewed under the same key set id. Otherwise the old one is
            // released and a new one is acquired, and a failed release is only logged so the fetch
            // still goes ahead.
            return if (configuration.isLicenseRenewable) {
                DrmLicenseUtils.renewLicense(storedKeySetId, configuration, userAgent)
                true
            } else {
                try {
                    DrmLicenseUtils.releaseLicense(storedKeySetId, configuration, userAgent)
                } catch (exception: DrmSession.DrmSessionException) {
                    logger.debug(DrmLicenseUtils.releaseFailedMessage, exception)
                    exception.printStackTrace()
                }

                // The fetch result is not used, so this path returns true even when no format was
                // resolved.
                fetchAndStoreFormat(
                    configuration,
                    drmSessionStore,
                    streamKeys,
                    cache.value
                )
                true
            }
        }
        return false
    }

    /**
     * Without a cache, reads go straight to HTTP. With one, CacheDataSource serves cached data and
     * falls back to the HTTP factory for anything missing.
     */
    private fun createDataSource(cache: Cache?): DataSource.Factory {
        var dataSourceFactory: DataSource.Factory =
            HttpDataSourceFactory(userAgent, null)

        if (cache != null) {
            dataSourceFactory = CacheDataSource.Factory().run {
                setCache(cache)
                setUpstreamDataSourceFactory(dataSourceFactory)
            }
        }

        return dataSourceFactory
    }

    private fun createSingleDataSource(cache: Cache?): DataSource {
        return createDataSource(cache).createDataSource()
    }

    private fun createHlsDataSourceFactory(cache: Cache?): DefaultHlsDataSourceFactory {
        return DefaultHlsDataSourceFactory(createDataSource(cache))
    }

    private fun loadSmoothManifest(sourceItem: SourceItem, cache: Cache?): SsManifest {
        val manifestDataSource = createSingleDataSource(cache)
        return ParsingLoadable.load(
            manifestDataSource,
            SsManifestParser(),
            Uri.parse(sourceItem.smoothSource.url),
            C.DATA_TYPE_MANIFEST
        )
    }

    private fun loadDashManifest(sourceItem: SourceItem, cache: Cache?): DashManifest {
        val manifestDataSource = createSingleDataSource(cache)
        return ParsingLoadable.load(
            manifestDataSource,
            BitmovinDashManifestParser(),
            Uri.parse(sourceItem.dashSource.url),
            C.DATA_TYPE_MANIFEST
        )
    }

    private fun loadDashFormat(
        manifest: DashManifest,
        streamKey: StreamKey?,
        cache: Cache?
    ): Format? {
        // Without a stream key, the format and its DRM init data come from the first period of the
        // manifest.
        return if (streamKey != null) {
            loadRepresentationFormat(manifest, streamKey, cache)
        } else {
            val dataSource = createSingleDataSource(cache)
            DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
        }
    }

    private fun loadRepresentationFormat(
        manifest: DashManifest,
        key: StreamKey,
        cache: Cache?
    ): Format {
        // loadSampleFormat reads the format from the media itself and merges in the manifest's
        // format info; when it returns null, the manifest's format is used alone.
        val representation = manifest.getRepresentation(key)
        val dataSource = createSingleDataSource(cache)
        val trackType = manifest.getTrackType(key)
        return DashUtil.loadSampleFormat(dataSource, trackType, representation)
            ?.withManifestFormatInfo(representation.format)
            ?: representation.format
    }

    @Throws(
        IOException::class,
        InterruptedException::class,
        UnsupportedDrmException::class,
        DrmSession.DrmSessionException::class
    )
    private fun fetchAndStoreFormat(
        configuration: DRMConfiguration,
        sessionStore: DrmSessionStore,
        streamKeys: List<StreamKey>?,
        cache: Cache?
    ): Boolean {
        // A null or empty list gives a null key, which means the format lookup uses no specific
        // track.
        val firstKey = streamKeys?.firstOrNull()
        // When no format can be resolved, nothing is stored and the result is false; otherwise the
        // acquired license data is stored and the result is true.
        return resolveFormat(offlineContent.sourceItem, firstKey, cache)?.let { format ->
            val data = DrmLicenseUtils.acquireLicense(format, configuration, userAgent)
            sessionStore.store(data)
            true
        } ?: false
    }

    /**
     * Builds a media item with the given stream keys, prepares an OfflineDownloadHelper with an
     * HlsMediaSource over the cache-aware data source, and runs block against the helper; use
     * closes the helper after block returns or throws.
     */
    private fun <T> SourceItem.withMediaSource(
        streamKeys: List<StreamKey>?,
        cache: Cache?,
        block: OfflineDownloadHelper.() -> T
    ): T {
        val mediaItem = this.toMediaItem(streamKeys)
        return ProviderFactory.getProvider().createOfflineDownloadHelper().use {
            val source = HlsMediaSource.Factory(createHlsDataSourceFactory(cache)).createMediaSource(mediaItem)
            it.prepareHelper(mediaItem, source)
            it.block()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    private fun resolveFormat(
        item: SourceItem,
        streamKey: StreamKey?,
        cache: Cache?
    ): Format? {
        return when (item.type) {
            MediaSourceType.DASH -> loadDashFormat(loadDashManifest(item, cache), streamKey, cache)
            // HLS gets at most one stream key, wrapped in a one-element list.
            MediaSourceType.HLS -> item.withMediaSource(streamKey?.let { listOf(it) }, cache) { getDrmFormat() }
            // Smooth Streaming ignores the stream key and takes its format from the whole
            // manifest.
            MediaSourceType.SMOOTH -> loadSmoothManifest(item, cache).toFormat()
            else -> null
        }
    }
}

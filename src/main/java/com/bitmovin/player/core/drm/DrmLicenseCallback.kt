package com.bitmovin.player.core.drm

import android.net.Uri
import com.bitmovin.player.api.drm.ClearKeyConfig
import com.bitmovin.player.api.drm.DrmConfig
import com.bitmovin.player.api.drm.DrmData
import com.bitmovin.player.api.drm.WidevineConfig
import com.bitmovin.player.util.toKeyResponseJson
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.upstream.HttpDataSource
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Answers the media engine's key requests for a source's [DrmConfig]: a ClearKey config with
 * entries answers locally with its keys; otherwise the request is POSTed to the licence URL with
 * the config's headers, passing through the Widevine prepare callbacks on the way out and back.
 */
internal class DrmLicenseCallback(
    private val drmConfig: DrmConfig,
    private val dataSource: HttpDataSource,
) : MediaDrmCallback {
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        if (drmConfig is ClearKeyConfig && drmConfig.entries.isNotEmpty()) {
            return clearKeyResponse(drmConfig, request.data)
        }
        val licenseUrl = drmConfig.licenseUrl ?: throw IOException("The DRM config has no licence URL")
        val widevineConfig = drmConfig as? WidevineConfig
        val message = widevineConfig?.prepareMessageCallback?.prepareMessage(request.data) ?: request.data
        val response = dataSource.execute("POST", Uri.parse(licenseUrl), drmConfig.httpHeaders, message)
        return widevineConfig?.prepareLicenseCallback?.prepareLicense(response) ?: response
    }

    /**
     * A ClearKey licence ({"keys": [...]}); an entry without kid takes the first kid the request
     * asks for (a ClearKey request is JSON with "kids"), or "" when it names none.
     */
    private fun clearKeyResponse(config: ClearKeyConfig, request: ByteArray): ByteArray {
        val requestedKid = runCatching { JSONObject(String(request)).getJSONArray("kids").getString(0) }.getOrDefault("")
        val keys = JSONArray(config.entries.map { it.toKeyResponseJson(requestedKid) })
        return JSONObject().put("keys", keys).toString().toByteArray()
    }
}

/**
 * The PSSH boxes a DASH manifest (adaptation sets and representations) or HLS media playlist
 * carries, each once.
 */
internal fun psshDataOf(manifest: Any?): List<DrmData> {
    val inits: List<DrmInitData?> = when (manifest) {
        is DashManifest -> manifest.periods.flatMap { period ->
            period.adaptationSets.flatMap { set -> listOf(set.drmInitData) + set.representations.map { it.format.drmInitData } }
        }
        is HlsManifest -> listOf(manifest.mediaPlaylist.protectionSchemes)
        else -> emptyList()
    }
    return inits.filterNotNull().flatMap { it.schemeDatas }.mapNotNull { scheme ->
        scheme.data?.let { DrmData(it, DrmData.Type.PsshBox) }
    }.distinct()
}

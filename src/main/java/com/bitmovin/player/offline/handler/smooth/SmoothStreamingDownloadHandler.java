/*
 * Plugs SmoothStreaming manifests into the MIME-based download handler. It takes the manifest URL
 * from the source item's smooth source, supplies the SmoothStreaming MIME type, and builds a
 * DownloadHelper on an SsMediaSource. Offline keys become ExoPlayer stream keys by group and track
 * index.
 */
package com.bitmovin.player.offline.handler.smooth;

import android.content.Context;
import android.net.Uri;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.media.download.DownloadHelperFactory;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.handler.MimeDownloadHandler;
import com.bitmovin.player.offline.track.OfflineKey;
import com.bitmovin.player.offline.tracks.keys.SmoothEntryType;
import com.bitmovin.player.util.ManifestType;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Handler for managing the download of SmoothStreaming contents.
 */
public class SmoothStreamingDownloadHandler extends MimeDownloadHandler {

    public SmoothStreamingDownloadHandler(OfflineContent offlineContent, String id, Context context, int version) {
        super(offlineContent, id, context, version);
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        // Requires the source item to have a smooth source, because the URL is read from it
        // directly.
        return Uri.parse(sourceItem.getSmoothSource().getUrl());
    }

    @Override
    protected String getMimeType() {
        // The same MIME type is set on the MediaItem in createDownloadHelper, which keeps the
        // helper and the handler's requests in agreement.
        return ManifestType.SmoothStreaming.getMimeType();
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory factory) {
        // The media source and the MediaItem both use getUri(). The helper gets context-free
        // default selector parameters and no renderer capabilities.
        SsMediaSource mediaSource = new SsMediaSource.Factory(factory).createMediaSource(getUri());
        return DownloadHelperFactory.create(
                new MediaItem.Builder().setUri(getUri()).setMimeType(getMimeType()).build(),
                mediaSource,
                DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
                new RendererCapabilities[0]);
    }

    /**
     * SmoothStreaming keys map to a stream key of the same group and track; other keys, including
     * null, map to null instead of throwing.
     */
    @Override
    protected StreamKey toStreamKey(OfflineKey offlineKey) {
        SmoothEntryType key = offlineKey instanceof SmoothEntryType ? (SmoothEntryType) offlineKey : null;
        return key != null ? new StreamKey(key.getGroupIndex(), key.getTrackIndex()) : null;
    }
}

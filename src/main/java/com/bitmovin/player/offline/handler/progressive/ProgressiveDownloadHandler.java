/*
 * Tracks the download of one progressive MP4 file and turns the user's option choices into
 * download and remove requests, while WebVTT downloads are passed to updateTextState and
 * clearTextState. The MP4's state lives in currentState. Track-state updates, download-change
 * callbacks and removals overwrite it, and getOfflineOptions reports it back through
 * DownloadStateMapper. Download and delete requests for the MP4 both use the id built from stream
 * key (0, 0, 0), so a delete finds what a download created. The helper that prepares the content
 * is built from the URI with an MP4 MIME type.
 */
package com.bitmovin.player.offline.handler.progressive;

import android.content.Context;
import android.net.Uri;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.media.download.DownloadHelperFactory;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineContentSerializer;
import com.bitmovin.player.offline.handler.DownloadHandler;
import com.bitmovin.player.offline.handler.DownloadStateMapper;
import com.bitmovin.player.offline.track.TrackState;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.util.ManifestType;
import com.bitmovin.player.util.support.PlayerUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for managing the download of Progressive contents.
 */
public class ProgressiveDownloadHandler extends DownloadHandler {

    /**
     * One state for the whole MP4 file, not one per track, so every update replaces it rather than
     * merging into it.
     */
    private OfflineOptionEntryState currentState;

    public ProgressiveDownloadHandler(OfflineContent offlineContent, String id, Context context, int version) {
        super(offlineContent, id, context, version);
    }

    @Override
    protected void updateTrackStates(TrackState[] trackStates) {
        // Tracks that are already ready leave the state alone. Among the others, the last one in
        // the array wins, because each assignment replaces the previous one: with two tracks that
        // are not ready, the second one's mapped state is kept.
        for (TrackState trackState : trackStates) {
            if (!isTrackReady(trackState)) {
                currentState = DownloadStateMapper.mapTrackState(trackState.getState());
            }
        }
    }

    @Override
    protected void onDownloadChanged(Download download) {
        super.onDownloadChanged(download);

        OfflineOptionEntryState entryState;
        boolean updatedState = false;
        // Downloads are told apart by MIME type. The MP4 request carries the video type set in
        // getDownloadRequests, and subtitle requests carry WebVTT. Any other type leaves
        // updatedState false, so nothing is refreshed.
        if (PlayerUtils.equalsNullSafe(download.request.mimeType, ManifestType.VideoMimeType.Mp4.getMimeType())) {
            entryState = DownloadStateMapper.updateState(currentState, download.state);
            // The comparison must run before currentState is overwritten, since it is the only way
            // to see whether updateState changed the entry.
            updatedState = entryState != currentState;
            // The inherited optionState is kept equal to currentState so both report the same MP4
            // state.
            optionState = entryState;
            currentState = entryState;
        } else if (PlayerUtils.equalsNullSafe(download.request.mimeType, ManifestType.TextMimeType.WebVtt.getMimeType())) {
            updatedState = updateTextState(download);
        }

        // The overall state is refreshed only on a real change, and not when the download has just
        // reached completed.
        if (updatedState && download.state != Download.STATE_COMPLETED) {
            updateDownloadState();
        }
    }

    @Override
    protected void onDownloadRemoved(Download download) {
        super.onDownloadRemoved(download);

        // Removing the MP4 download always resets both state fields to NOT_DOWNLOADED, whatever
        // state the download was in.
        if (PlayerUtils.equalsNullSafe(download.request.mimeType, ManifestType.VideoMimeType.Mp4.getMimeType())) {
            currentState = OfflineOptionEntryState.NOT_DOWNLOADED;
            optionState = currentState;
        } else if (PlayerUtils.equalsNullSafe(download.request.mimeType, ManifestType.TextMimeType.WebVtt.getMimeType())) {
            clearTextState();
        }
    }

    @Override
    protected void resetState() {
        // Only currentState is reset here, and optionState keeps its last value.
        currentState = OfflineOptionEntryState.NOT_DOWNLOADED;
    }

    @Override
    protected Uri getSourceUri(SourceItem sourceItem) {
        // Requires at least one progressive source, because get(0) throws on an empty list. Any
        // further sources are ignored.
        return Uri.parse(sourceItem.getProgressiveSources().get(0).getUrl());
    }

    @Override
    protected DownloadHelper createDownloadHelper(DataSource.Factory factory) {
        // The media source and the MediaItem both point at getUri(). The helper gets context-free
        // default selector parameters and an empty renderer-capabilities array.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(getUri());
        return DownloadHelperFactory.create(
                new MediaItem.Builder().setUri(getUri()).setMimeType(ManifestType.VideoMimeType.Mp4.getMimeType()).build(),
                mediaSource,
                DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS_WITHOUT_CONTEXT,
                new RendererCapabilities[0]);
    }

    @Override
    public List<DownloadRequest> getDownloadRequests(OfflineContentOptions options) {
        // The parent's requests are copied into a new mutable list, so adding the MP4 request does
        // not change the parent's list.
        List<DownloadRequest> requests = new ArrayList<>(super.getDownloadRequests(options));
        // The serialized content travels as the request's data, so it is stored with the download.
        // It is computed even when no MP4 request is added.
        byte[] serializedContent = OfflineContentSerializer.serialize(getOfflineContent(), version);
        OfflineOptionEntryAction offlineOptionEntryAction = DownloadStateMapper.getEntryAction(options);

        // A null action means the MP4 entry was not touched, so only the parent's requests are
        // returned.
        if (offlineOptionEntryAction == null) {
            return requests;
        }

        // Only DOWNLOAD adds a request. Any other action leaves the list as the parent built it.
        switch (offlineOptionEntryAction) {
            case DOWNLOAD:
                // The fixed key (0, 0, 0) yields the same id that getRemoveRequestIds uses, which
                // ties a later delete to this download.
                requests.add(new DownloadRequest.Builder(getDownloadId(new StreamKey(0, 0,0)), getUri())
                        .setMimeType(ManifestType.VideoMimeType.Mp4.getMimeType())
                        .setData(serializedContent)
                        .build());
        }

        return requests;
    }

    @Override
    public OfflineContentOptions getOfflineOptions() {
        // Options can only be read after preparation, and calling earlier throws
        // IllegalStateException.
        if (!isPrepared()) {
            throw new IllegalStateException("DownloadHandler not prepared");
        }

        ThumbnailOfflineOptionEntry thumbnailEntry = getThumbnailEntry();

        return DownloadStateMapper.buildOptions(currentState, thumbnailEntry);
    }

    @Override
    public List<String> getRemoveRequestIds(OfflineContentOptions options) {
        List<String> removeRequestIds = new ArrayList<>(super.getRemoveRequestIds(options));
        OfflineOptionEntryAction offlineOptionEntryAction = DownloadStateMapper.getEntryAction(options);

        if (offlineOptionEntryAction == null) {
            return removeRequestIds;
        }

        switch (offlineOptionEntryAction) {
            case DELETE:
                // Same fixed key as the download request, so the removal targets that MP4
                // download.
                removeRequestIds.add(getDownloadId(new StreamKey(0, 0, 0)));
                break;
        }

        return removeRequestIds;
    }
}

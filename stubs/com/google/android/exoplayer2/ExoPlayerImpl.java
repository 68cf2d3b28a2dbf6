// Stand-in for the media engine's player implementation (stubs/, see README). It decodes nothing:
// it fetches and reads the manifest or file, then plays by advancing a position on its looper.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.webvtt.WebvttCueInfo;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoSize;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ExoPlayerImpl implements ExoPlayer {
    /** How often the position advances while playing. */
    private static final long TICK_MS = 20;

    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MediaEngine:Loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler handler;
    private final HttpDataSource dataSource;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::tick;

    private MediaItem mediaItem;
    private Object manifest;
    private boolean loaded;
    private boolean startingUp;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private float speed = 1f;
    private Surface surface;

    private long positionMs;
    private long lastAdvanceRealtimeMs;
    private long durationMs = C.TIME_UNSET;
    private boolean live;
    private long windowMs = C.TIME_UNSET;
    /** The realtime at which the live edge stood at windowMs. */
    private long liveStartRealtimeMs;
    private long pendingSeekMs = C.TIME_UNSET;
    private boolean firstFrameRendered;
    /** Where the media buffered since the last load or seek starts. */
    private long bufferStartMs;
    private long forwardBufferMs = 50_000;
    private long backwardBufferMs;

    /** Bumped by each prepare and stop, so a load that is no longer wanted lands nowhere. */
    private int loadGeneration;
    /** Bumped by each seek, so only the last seek lands. */
    private int seekGeneration;

    private TrackSelectionParameters trackSelectionParameters = TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT;
    private List<TrackGroup> trackGroups = Collections.emptyList();
    private Tracks tracks = Tracks.EMPTY;
    /** The cues of the side-loaded subtitles loaded so far, by id; the one whose cues show; the cues shown. */
    private final Map<String, List<WebvttCueInfo>> subtitleCues = new HashMap<>();
    private String shownSubtitleId;
    private List<Cue> shownCues = Collections.emptyList();

    ExoPlayerImpl(Looper looper, String userAgent) {
        handler = new Handler(looper);
        dataSource = new DefaultHttpDataSource(userAgent);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        stop();
        this.mediaItem = mediaItem;
        positionMs = 0;
        pendingSeekMs = C.TIME_UNSET;
    }

    @Override
    public void prepare() {
        if (mediaItem == null) {
            return;
        }
        int generation = ++loadGeneration;
        loaded = false;
        manifest = null;
        firstFrameRendered = false;
        setState(STATE_BUFFERING);
        MediaItem item = mediaItem;
        LOADER.execute(() -> {
            try {
                LoadResult result = load(item);
                acquireKeys(item, result.manifest);
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        onLoaded(result);
                    }
                });
            } catch (PlaybackException e) {
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        onError(e);
                    }
                });
            }
        });
    }

    /** What a load found: runs on the loader thread. */
    private LoadResult load(MediaItem item) throws PlaybackException {
        Uri uri = item.uri;
        // A missing MIME type is read as MP4 here, whatever the URI says; the library's default
        // media source factory infers the content type from the URI's file extension instead.
        String mimeType = item.mimeType == null ? MimeTypes.VIDEO_MP4 : item.mimeType;
        try {
            switch (mimeType) {
                case MimeTypes.APPLICATION_MPD: {
                    DashManifest dash = ParsingLoadable.load(dataSource, new DashManifestParser(), uri);
                    long window = dash.timeShiftBufferDepthMs == C.TIME_UNSET ? 0 : dash.timeShiftBufferDepthMs;
                    return new LoadResult(dash, dash.dynamic ? C.TIME_UNSET : dash.durationMs, dash.dynamic, window);
                }
                case MimeTypes.APPLICATION_M3U8: {
                    HlsPlaylist playlist = ParsingLoadable.load(dataSource, new HlsPlaylistParser(), uri);
                    HlsMasterPlaylist master = playlist instanceof HlsMasterPlaylist ? (HlsMasterPlaylist) playlist : null;
                    // Only the highest-bitrate variant's media playlist is fetched, and the choice
                    // never changes during playback; the library adapts between variants by
                    // measured bandwidth.
                    HlsMasterPlaylist.Variant variant = master == null ? null : highestVariant(master);
                    if (master != null && variant == null) {
                        throw new ParserException("The master playlist lists no variant", null);
                    }
                    HlsPlaylist media = variant == null ? playlist
                        : ParsingLoadable.load(dataSource, new HlsPlaylistParser(), Uri.parse(variant.url));
                    if (!(media instanceof HlsMediaPlaylist)) {
                        throw new ParserException("A variant is not a media playlist", null);
                    }
                    HlsMediaPlaylist mediaPlaylist = (HlsMediaPlaylist) media;
                    boolean isLive = !mediaPlaylist.hasEndTag;
                    return new LoadResult(new HlsManifest(master, mediaPlaylist),
                        isLive ? C.TIME_UNSET : mediaPlaylist.durationUs / 1000, isLive, mediaPlaylist.durationUs / 1000);
                }
                case MimeTypes.APPLICATION_SS: {
                    SsManifest ss = ParsingLoadable.load(dataSource, new SsManifestParser(), uri);
                    return new LoadResult(ss, ss.durationUs == C.TIME_UNSET ? C.TIME_UNSET : ss.durationUs / 1000, ss.isLive, 0);
                }
                default: {
                    long durationUs = Mp4Extractor.readDurationUs(dataSource.execute("GET", uri, null, null));
                    return new LoadResult(null, durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000, false, 0);
                }
            }
        } catch (HttpDataSource.InvalidResponseCodeException e) {
            throw new PlaybackException(e.getMessage() + " for " + uri, e, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
        } catch (ParserException | RuntimeException e) {
            throw new PlaybackException("Cannot read " + uri + ": " + e.getMessage(), e, PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED);
        } catch (IOException e) {
            throw new PlaybackException("Cannot load " + uri + ": " + e, e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        }
    }

    /**
     * For a manifest that signals DRM, asks the item's DRM callback for a key, as the device's DRM
     * session would; runs on the loader thread. The request carries the scheme's init data.
     */
    private static void acquireKeys(MediaItem item, Object manifest) throws PlaybackException {
        List<DrmInitData.SchemeData> schemes = schemeDatas(manifest);
        if (schemes.isEmpty()) {
            return;
        }
        MediaItem.DrmConfiguration drm = item.drmConfiguration;
        DrmInitData.SchemeData scheme = null;
        for (DrmInitData.SchemeData candidate : schemes) {
            if (drm != null && candidate.uuid.equals(drm.scheme)) {
                scheme = candidate;
                break;
            }
        }
        if (scheme == null) {
            throw new PlaybackException("No DRM configuration for the schemes of " + item.uri, null,
                PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED);
        }
        try {
            // The request body here is the scheme's raw init data, or an empty array when there is
            // none; with the library, the key request data is the licence challenge that the
            // platform MediaDrm builds from that init data.
            drm.mediaDrmCallback.executeKeyRequest(drm.scheme, new ExoMediaDrm.KeyRequest(scheme.data == null ? new byte[0] : scheme.data));
        } catch (Exception e) {
            throw new PlaybackException("The licence request failed: " + e.getMessage(), e,
                PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED);
        }
    }

    /** The DRM schemes a DASH manifest (adaptation sets and representations) or HLS media playlist signals. */
    private static List<DrmInitData.SchemeData> schemeDatas(Object manifest) {
        List<DrmInitData> inits = new ArrayList<>();
        if (manifest instanceof DashManifest) {
            for (DashManifest.Period period : ((DashManifest) manifest).periods) {
                for (DashManifest.AdaptationSet set : period.adaptationSets) {
                    inits.add(set.drmInitData);
                    for (DashManifest.Representation representation : set.representations) {
                        inits.add(representation.format.drmInitData);
                    }
                }
            }
        } else if (manifest instanceof HlsManifest) {
            inits.add(((HlsManifest) manifest).mediaPlaylist.protectionSchemes);
        }
        List<DrmInitData.SchemeData> schemes = new ArrayList<>();
        for (DrmInitData init : inits) {
            if (init != null) {
                schemes.addAll(init.schemeDatas);
            }
        }
        return schemes;
    }

    private static HlsMasterPlaylist.Variant highestVariant(HlsMasterPlaylist master) {
        HlsMasterPlaylist.Variant best = null;
        for (HlsMasterPlaylist.Variant variant : master.variants) {
            if (best == null || variant.format.bitrate > best.format.bitrate) {
                best = variant;
            }
        }
        return best;
    }

    private void onLoaded(LoadResult result) {
        manifest = result.manifest;
        durationMs = result.durationMs;
        live = result.live;
        windowMs = result.live ? result.windowMs : C.TIME_UNSET;
        liveStartRealtimeMs = now();
        loaded = true;
        // A seek made before now, or by a listener of onTimelineChanged, gives the start position.
        startingUp = true;
        for (Listener listener : listeners) {
            listener.onTimelineChanged();
        }
        startingUp = false;
        // A live item with no pending seek starts exactly at the live edge in this stub; the
        // library starts at the window's default position, a target offset behind the edge.
        positionMs = clamp(pendingSeekMs != C.TIME_UNSET ? pendingSeekMs : live ? windowMs : 0);
        pendingSeekMs = C.TIME_UNSET;
        bufferStartMs = positionMs;
        trackGroups = trackGroups(manifest, mediaItem.subtitleConfigurations);
        selectTracks();
        becomeReady();
    }

    private void becomeReady() {
        setState(!live && durationMs != C.TIME_UNSET && positionMs >= durationMs ? STATE_ENDED : STATE_READY);
        // Fires once per load whether or not a surface is set, since nothing is drawn; the library
        // reports a first frame only when one is actually rendered to the output surface.
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            for (Listener listener : listeners) {
                listener.onRenderedFirstFrame();
            }
        }
        updatePlaying();
    }

    private void onError(PlaybackException error) {
        loaded = false;
        setState(STATE_IDLE);
        updatePlaying();
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void play() {
        playWhenReady = true;
        updatePlaying();
    }

    @Override
    public void pause() {
        advance();
        playWhenReady = false;
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void stop() {
        loadGeneration++;
        seekGeneration++;
        handler.removeCallbacksAndMessages(null);
        advance();
        loaded = false;
        manifest = null;
        resetTracks();
        setState(STATE_IDLE);
        updatePlaying();
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public void seekTo(long requestedMs) {
        if (!loaded || startingUp) {
            pendingSeekMs = requestedMs;
            return;
        }
        positionMs = clamp(requestedMs);
        lastAdvanceRealtimeMs = now();
        bufferStartMs = positionMs;
        int generation = ++seekGeneration;
        setState(STATE_BUFFERING);
        updatePlaying();
        handler.postDelayed(() -> {
            if (generation != seekGeneration) {
                return;
            }
            becomeReady();
            updateCues();
            for (Listener listener : listeners) {
                listener.onSeekProcessed();
            }
        }, TICK_MS);
    }

    private long clamp(long requestedMs) {
        if (live) {
            long edge = liveEdge();
            return Math.max(edge - windowMs, Math.min(requestedMs, edge));
        }
        long max = durationMs == C.TIME_UNSET ? Long.MAX_VALUE : durationMs;
        return Math.max(0, Math.min(requestedMs, max));
    }

    private long liveEdge() {
        return windowMs + (now() - liveStartRealtimeMs);
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + (long) ((now() - lastAdvanceRealtimeMs) * speed);
        if (live) {
            return Math.min(position, liveEdge());
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        // A live item always reports TIME_UNSET here; the library returns the current window's
        // duration whenever it is known, and a live DASH or HLS window usually has a known
        // duration.
        return live ? C.TIME_UNSET : durationMs;
    }

    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (state != STATE_READY && state != STATE_ENDED) {
            return position;
        }
        long end = live ? liveEdge() : durationMs == C.TIME_UNSET ? Long.MAX_VALUE : durationMs;
        // Loading is not simulated here, so the buffered position is the position plus the forward
        // target, capped at the duration or the live edge; the library reports how far media has
        // actually been loaded.
        return Math.min(position + forwardBufferMs, end);
    }

    @Override
    public long getBackBufferStartPosition() {
        long position = getCurrentPosition();
        if (state != STATE_READY && state != STATE_ENDED) {
            return position;
        }
        return Math.max(bufferStartMs, position - backwardBufferMs);
    }

    @Override
    public void setBufferDurationsMs(long forwardMs, long backwardMs) {
        forwardBufferMs = forwardMs;
        backwardBufferMs = backwardMs;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isCurrentMediaItemLive() {
        return loaded && live;
    }

    @Override
    public long getCurrentLiveOffset() {
        return isCurrentMediaItemLive() ? liveEdge() - getCurrentPosition() : C.TIME_UNSET;
    }

    @Override
    public long getLiveWindowDurationMs() {
        return isCurrentMediaItemLive() ? windowMs : C.TIME_UNSET;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        advance();
        // This stub accepts any speed, while the library's playback parameters reject a speed that
        // is not above zero; here a zero speed freezes the position and a negative speed moves it
        // backwards.
        this.speed = speed;
    }

    /** Accepted only: the engine decodes nothing, so there is no sound to scale. */
    @Override
    public void setVolume(float volume) {}

    /** Held only: the engine decodes nothing, so nothing is drawn on it. */
    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        // The holder's surface is read once, so it is null if the surface is not created yet; the
        // library registers a callback on the holder and follows the surface as it is created and
        // destroyed.
        setVideoSurface(surfaceHolder == null ? null : surfaceHolder.getSurface());
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public Tracks getCurrentTracks() {
        return tracks;
    }

    @Override
    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelectionParameters;
    }

    @Override
    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        trackSelectionParameters = parameters;
        if (loaded) {
            selectTracks();
        }
    }

    /**
     * The groups the manifest offers (the adaptation sets of the first DASH period; the HLS
     * variants, audio and subtitle renditions), then one per side-loaded subtitle.
     */
    private static List<TrackGroup> trackGroups(Object manifest, List<MediaItem.SubtitleConfiguration> subtitles) {
        List<TrackGroup> groups = new ArrayList<>();
        if (manifest instanceof DashManifest && !((DashManifest) manifest).periods.isEmpty()) {
            List<DashManifest.AdaptationSet> sets = ((DashManifest) manifest).periods.get(0).adaptationSets;
            for (int i = 0; i < sets.size(); i++) {
                DashManifest.AdaptationSet set = sets.get(i);
                Format[] formats = new Format[set.representations.size()];
                for (int j = 0; j < formats.length; j++) {
                    formats[j] = set.representations.get(j).format;
                }
                if (set.type != C.TRACK_TYPE_UNKNOWN && formats.length > 0) {
                    groups.add(new TrackGroup(set.id != null ? set.id : String.valueOf(i), set.type, formats));
                }
            }
        } else if (manifest instanceof HlsManifest && ((HlsManifest) manifest).masterPlaylist != null) {
            HlsMasterPlaylist master = ((HlsManifest) manifest).masterPlaylist;
            Format[] variants = new Format[master.variants.size()];
            for (int i = 0; i < variants.length; i++) {
                variants[i] = master.variants.get(i).format;
            }
            groups.add(new TrackGroup("main", C.TRACK_TYPE_VIDEO, variants));
            for (HlsMasterPlaylist.Rendition rendition : master.audios) {
                groups.add(new TrackGroup(rendition.format.id, C.TRACK_TYPE_AUDIO, rendition.format));
            }
            for (HlsMasterPlaylist.Rendition rendition : master.subtitles) {
                groups.add(new TrackGroup(rendition.format.id, C.TRACK_TYPE_TEXT, rendition.format));
            }
        }
        for (MediaItem.SubtitleConfiguration subtitle : subtitles) {
            Format format = new Format.Builder().setId(subtitle.id).setSampleMimeType(subtitle.mimeType).build();
            groups.add(new TrackGroup(subtitle.id, C.TRACK_TYPE_TEXT, format));
        }
        return groups;
    }

    /**
     * Selects the tracks to play by the parameters: shows the cues of the selected subtitle,
     * reports the tracks, then the size of a newly selected video format.
     */
    private void selectTracks() {
        Format oldVideo = selectedFormat(tracks, C.TRACK_TYPE_VIDEO);
        tracks = DefaultTrackSelector.selectTracks(trackGroups, trackSelectionParameters);
        Format text = selectedFormat(tracks, C.TRACK_TYPE_TEXT);
        showSubtitle(text == null ? null : text.id);
        for (Listener listener : listeners) {
            listener.onTracksChanged(tracks);
        }
        Format video = selectedFormat(tracks, C.TRACK_TYPE_VIDEO);
        // The size comes from the selected format as soon as that format is selected; the library
        // reports the size of decoded frames once video output starts.
        if (video != null && video != oldVideo && video.width != Format.NO_VALUE) {
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(new VideoSize(video.width, video.height));
            }
        }
    }

    private static Format selectedFormat(Tracks tracks, int type) {
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                if (group.getType() == type && group.isTrackSelected(i)) {
                    return group.getTrackFormat(i);
                }
            }
        }
        return null;
    }

    /** Shows the cues of the side-loaded subtitle with the given id (none for null), reading a WebVTT file once. */
    private void showSubtitle(String id) {
        shownSubtitleId = id;
        updateCues();
        MediaItem.SubtitleConfiguration subtitle = null;
        for (MediaItem.SubtitleConfiguration configuration : mediaItem.subtitleConfigurations) {
            // Only side-loaded WebVTT subtitles ever produce cues here, and subtitle tracks from
            // the manifest show nothing; the library also decodes other formats, such as SubRip
            // and TTML, and in-manifest subtitle tracks.
            if (configuration.id.equals(id) && MimeTypes.TEXT_VTT.equals(configuration.mimeType)) {
                subtitle = configuration;
            }
        }
        if (subtitle == null || subtitleCues.containsKey(id)) {
            return;
        }
        subtitleCues.put(id, Collections.emptyList());
        int generation = loadGeneration;
        Uri uri = subtitle.uri;
        LOADER.execute(() -> {
            try {
                byte[] data = dataSource.execute("GET", uri, null, null);
                List<WebvttCueInfo> cues = new WebvttDecoder().decode(data, data.length);
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        subtitleCues.put(id, cues);
                        updateCues();
                    }
                });
            } catch (IOException | SubtitleDecoderException e) {
                // A subtitle file that cannot be read shows no cues; playback goes on.
            }
        });
    }

    /** Reports the cues of the shown subtitle that the position is in, when they change. */
    private void updateCues() {
        List<WebvttCueInfo> all = shownSubtitleId == null ? null : subtitleCues.get(shownSubtitleId);
        long positionUs = getCurrentPosition() * 1000;
        List<Cue> cues = new ArrayList<>();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).startTimeUs <= positionUs && positionUs < all.get(i).endTimeUs) {
                cues.add(all.get(i).cue);
            }
        }
        if (cues.equals(shownCues)) {
            return;
        }
        shownCues = cues;
        for (Listener listener : listeners) {
            listener.onCues(cues);
        }
    }

    private void resetTracks() {
        trackGroups = Collections.emptyList();
        tracks = Tracks.EMPTY;
        subtitleCues.clear();
        shownSubtitleId = null;
        shownCues = Collections.emptyList();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
        }
    }

    /** Reports isPlaying when it changes, and keeps the position moving while it is true. */
    private void updatePlaying() {
        boolean nowPlaying = state == STATE_READY && playWhenReady;
        if (nowPlaying == playing) {
            return;
        }
        if (nowPlaying) {
            lastAdvanceRealtimeMs = now();
            handler.postDelayed(tick, TICK_MS);
        } else {
            advance();
            handler.removeCallbacks(tick);
        }
        playing = nowPlaying;
        for (Listener listener : listeners) {
            listener.onIsPlayingChanged(nowPlaying);
        }
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        updateCues();
        if (!live && durationMs != C.TIME_UNSET && positionMs >= durationMs) {
            setState(STATE_ENDED);
            updatePlaying();
            return;
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /** Moves the position on by the time played since the last advance, at the playback speed. */
    private void advance() {
        positionMs = getCurrentPosition();
        lastAdvanceRealtimeMs = now();
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    /** What the loader found for a media item. */
    private static final class LoadResult {
        final Object manifest;
        final long durationMs;
        final boolean live;
        final long windowMs;

        LoadResult(Object manifest, long durationMs, boolean live, long windowMs) {
            this.manifest = manifest;
            this.durationMs = durationMs;
            this.live = live;
            this.windowMs = windowMs;
        }
    }
}

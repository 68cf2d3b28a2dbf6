/*
 * Builds a Koin module that wires the player's components together, registering most of them as
 * singletons and a few as factories that build a new instance on each request. Each get() inside a
 * definition is resolved by type when that definition is first requested, so declaration order
 * does not decide construction order. A single ConfigService instance feeds the two tweak-flag
 * lambdas that Playback and TtmlParser query later. The lightweight argument and a platform check
 * decide whether some definitions exist at all.
 */
package com.bitmovin.player.modules

import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.LocalPlayer
import com.bitmovin.player.Player
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.config.TweaksConfiguration
import com.bitmovin.player.core.analytics.Analytics
import com.bitmovin.player.core.config.ConfigService
import com.bitmovin.player.core.datasource.ExoDataSource
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.core.drm.Drm
import com.bitmovin.player.core.event.EventEmitter
import com.bitmovin.player.core.impression.ImpressionCall
import com.bitmovin.player.core.impression.OptionalOutput
import com.bitmovin.player.core.json.JsonParser
import com.bitmovin.player.core.license.License
import com.bitmovin.player.core.license.NetworkProxy
import com.bitmovin.player.core.license.PlatformSupport
import com.bitmovin.player.core.manifest.ManifestParser
import com.bitmovin.player.core.media.Media
import com.bitmovin.player.core.network.Network
import com.bitmovin.player.core.session.PlaybackSession
import com.bitmovin.player.core.session.PlaybackSessionFactory
import com.bitmovin.player.core.source.Source
import com.bitmovin.player.core.source.SourceProvider
import com.bitmovin.player.core.stats.PlayerStats
import com.bitmovin.player.core.subtitle.caption.CaptionParser
import com.bitmovin.player.core.subtitle.text.SdkSpeakerRegistry
import com.bitmovin.player.core.subtitle.text.SubtitleParser
import com.bitmovin.player.core.thumbnail.Cache
import com.bitmovin.player.thumbnail.ManifestLoader
import com.bitmovin.player.core.thumbnail.ThumbnailCue
import com.bitmovin.player.thumbnail.hls.ThumbnailPlaylistLoader
import com.bitmovin.player.core.thumbnail.ttml.TtmlDecoder
import com.bitmovin.player.core.thumbnail.ttml.TtmlParser
import com.bitmovin.player.exoplayer.Config
import com.bitmovin.player.exoplayer.ExoConfig
import com.bitmovin.player.exoplayer.logging.ExoLogger
import com.bitmovin.player.exoplayer.playback.Playback
import com.bitmovin.player.exoplayer.playback.scheduling.timer.TimerFactory
import com.bitmovin.player.exoplayer.trackselection.TrackSelector
import com.bitmovin.player.util.Clock
import com.bitmovin.player.util.ResolutionProvider
import com.bitmovin.player.util.ScopeFactory
import com.bitmovin.player.util.TimedDataScheduler
import com.bitmovin.player.vr.orientation.OrientationTracker
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import java.util.Timer
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

// The flag is read each time the lambda is invoked, not when it is created.
private fun ttmlRegionWorkaroundFlag(configService: ConfigService): () -> Boolean {
    // The lambda returns the configured tweak, or the default of a freshly built
    // TweaksConfiguration when no tweaks are set, so the default value is defined only by that
    // class.
    return {
        configService.config.tweaksConfiguration?.shouldApplyTtmlRegionWorkaround
            ?: TweaksConfiguration().shouldApplyTtmlRegionWorkaround
    }
}

/**
 * Follows the same pattern as the TTML flag, and the result is handed to Playback below.
 */
private fun emitPendingMetadataFlag(configService: ConfigService): () -> Boolean =
    {
        configService.config.tweaksConfiguration?.shouldEmitAllPendingMetadataOnStreamEnd ?:
            TweaksConfiguration().shouldEmitAllPendingMetadataOnStreamEnd
    }

/**
 * lightweight is applied once, while the module is built, so switching it requires building a new
 * module rather than changing anything at resolve time.
 */
fun createPlayerModule(lightweight: Boolean): Module = module {
    // Using the main looper means the Handler defined two lines below posts its work onto the main
    // thread.
    single<Looper> { Looper.getMainLooper() }
    // androidContext() only works when an Android context was declared while Koin was started;
    // without it, this definition fails when it is first resolved.
    single<AssetManager> { androidContext().assets }
    single<Handler> { Handler(get<Looper>()) }
    single<Clock> { Clock() }
    single<ScopeFactory> { ScopeFactory() }
    single<EventEmitter> { EventEmitter() }
    // Because this is a single, both flag helpers read the very instance whose config other
    // components see, so a change to its config shows up in the next flag read.
    single<ConfigService> { ConfigService(get()) }
    single<DeficiencyService> { DeficiencyService(get()) }
    single<PlaybackSession> { PlaybackSession(get(), get()) }

    // A lightweight player skips the optional output and the licensing parts below
    if (!lightweight) {
        // In a lightweight module this type has no definition, and Koin's get() throws for a type
        // with no definition, so nothing resolved there may ask for it.
        single<OptionalOutput> { OptionalOutput(get()) }
    }
    single<SdkSpeakerRegistry> { SdkSpeakerRegistry() }
    single<LocalPlayer> { LocalPlayer(get(), get(), get()) }
    // These three entries do not build new objects; each returns the one LocalPlayer singleton
    // under a different interface.
    single<BufferApi> { get<LocalPlayer>() }
    single<LowLatencyApi> { get<LocalPlayer>() }
    single<VrApi> { get<LocalPlayer>() }
    single<TrackSelection.Factory> { AdaptiveTrackSelection.Factory() }
    single<TrackSelector> { TrackSelector(get(), get()) }
    single<Config> { Config(get()) }
    single<ExoLogger> { ExoLogger() }
    single<ExoConfig> { ExoConfig(get()) }
    // factory rather than single: every get<TimerFactory>() returns a new instance.
    factory<TimerFactory> { TimerFactory() }
    single<Player> { Player(get(), get()) }
    // Passing a lambda instead of a Boolean lets Playback see tweak changes made after it was
    // constructed.
    single<Playback> { Playback(get(), get(), emitPendingMetadataFlag(get())) }
    single<SourceProvider> { SourceProvider(get()) }
    single<Source> { Source(get(), get()) }
    single<Drm> { Drm(get(), get()) }
    factory<ResolutionProvider> { ResolutionProvider(get()) }
    single<Analytics> { Analytics(get(), get()) }
    single<Network> { Network(get()) }
    single<SubtitleParser> { SubtitleParser(get(), get()) }
    single<Media> { Media(get()) }
    single<CaptionParser> { CaptionParser(get()) }
    single<ExoDataSource> { ExoDataSource(get()) }
    single<Cache> { Cache() }
    single<ManifestLoader> { ManifestLoader(get(), get()) }
    // The flag lambda is built from the shared ConfigService, so TtmlParser reads the current
    // tweak on each call rather than a value copied at construction.
    single<TtmlParser> { TtmlParser(ttmlRegionWorkaroundFlag(get())) }
    single<TtmlDecoder> { TtmlDecoder(get()) }
    single<ThumbnailPlaylistLoader> { ThumbnailPlaylistLoader(get()) }
    single<ThumbnailCue> { ThumbnailCue(get()) }
    single<JsonParser> { JsonParser() }
    single<OrientationTracker> { OrientationTracker(get()) }
    single<PlayerStats> { PlayerStats(get()) }
    single<ManifestParser> { ManifestParser(get()) }
    single<TimedDataScheduler> { TimedDataScheduler(get()) }
    // Each request creates a separate java.util.Timer, and each such Timer runs its tasks on its
    // own background thread.
    factory<Timer> { Timer() }
    factory<ImpressionCall> { ImpressionCall(get()) }
    factory<PlaybackSessionFactory> { PlaybackSessionFactory(get()) }

    // The platform check is evaluated when the module is built, and both conditions must hold for
    // License and NetworkProxy to be registered.
    if (PlatformSupport.isPlatformSupported() && !lightweight) {
        single<License> { License(get(), get()) }
        single<NetworkProxy> { NetworkProxy(get()) }
    }
}

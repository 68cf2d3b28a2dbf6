/*
 * Groups the construction and lookup of Android, Cast, ExoPlayer, ad and offline objects in one
 * class without state. Each method builds or fetches one object from its arguments alone. The one
 * link between methods is that createOfflineManager hands this same factory on to the helper it
 * builds.
 */
package com.bitmovin.player.util

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.bitmovin.player.AdAwarePlayer
import com.bitmovin.player.core.ads.AdView
import com.bitmovin.player.core.impression.ImpressionCall
import com.bitmovin.player.offline.OfflineDownloadHelper
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * A factory for producing commonly used objects.
 */
internal class ComponentFactory {

    fun createIntent(packageContext: Context, clazz: Class<*>): Intent = Intent(packageContext, clazz)

    /**
     * The helper gets this factory instance and a fresh SystemClock.
     */
    fun createOfflineManager(): OfflineDownloadHelper =
        OfflineDownloadHelper(this, SystemClock())

    /**
     * Returns the process-wide shared instance, so repeated calls give the same object.
     */
    fun getCastContext(context: Context): CastContext = CastContext.getSharedInstance(context)

    fun createMainHandler(): Handler = Handler(Looper.getMainLooper())

    fun createWebView(context: Context): WebView = WebView(context)

    /**
     * The thread is returned unstarted, so the caller must call start before asking for its
     * looper.
     */
    fun createHandlerThread(name: String) = HandlerThread(name)

    /**
     * Coroutines dispatched here run on the given looper's thread, through a Handler created for
     * that looper.
     */
    fun createMainDispatcher(looper: Looper, name: String? = null): MainCoroutineDispatcher =
        Handler(looper).asCoroutineDispatcher(name)

    fun createVideoAdPlayer(context: Context) = AdAwarePlayer(context)

    fun createAdView(
        context: Context,
        videoAdPlayer: AdAwarePlayer,
        adContainer: ViewGroup?,
    ): AdView = AdView(context, videoAdPlayer, adContainer)

    /**
     * The builder is returned unbuilt so the caller can set further options before building the
     * player.
     */
    fun createExoPlayerBuilder(context: Context, renderersFactory: RenderersFactory) =
        SimpleExoPlayer.Builder(context, renderersFactory)

    /**
     * The tracker is an inner-class instance, bound to the given impression call.
     */
    open fun createImpressionTracker(impressionCall: ImpressionCall) =
        impressionCall.ImpressionTracker()
}

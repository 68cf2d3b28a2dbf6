/*
 * Hosts a media player inside a single Android view, combining a video surface, an ad container, a
 * poster image, a shutter and an optional web-style UI layer. Assigning `player` detaches the old
 * instance, then subscribes to the new player's events; those callbacks resize the content frame,
 * create or rebind the surface, and show or hide the poster. UI-level events (fullscreen,
 * picture-in-picture, scaling) go out through a separate emitter that callers reach through
 * `on`/`off`/`next`. The hosting screen must forward its lifecycle calls to the matching methods
 * here, ending with `onDestroy`, which destroys the player.
 */
package com.bitmovin.player

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.EventEmitter
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.event.SourceEvent
import com.bitmovin.player.api.ui.FullscreenHandler
import com.bitmovin.player.api.ui.PictureInPictureHandler
import com.bitmovin.player.api.ui.ScalingMode
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.ui.UserInterfaceApi
import com.bitmovin.player.api.vr.BitmovinSurfaceListener
import com.bitmovin.player.core.internal.InternalEventEmitter
import com.bitmovin.player.core.internal.vr.BitmovinSurfaceView
import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.web.R
import com.bitmovin.player.ui.web.event.PlaylistTransitionChecker
import com.bitmovin.player.ui.web.controller.ShutterViewController
import com.bitmovin.player.ui.web.controller.UiController
import com.bitmovin.player.ui.web.util.UiControllerFactoryProvider
import com.bitmovin.player.util.CoroutineScopeProvider
import com.bitmovin.player.util.applyConfiguration
import com.bitmovin.player.util.loadBitmap
import com.bitmovin.player.util.shouldInitializePlayer
import com.bitmovin.player.util.support.PlayerUtils
import com.bitmovin.player.vr.orientation.TouchOrientationProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PlayerView : FrameLayout, UserInterfaceApi, EventEmitter<Event> {

    private lateinit var contentFrame: AspectRatioFrameLayout
    private var surfaceView: BitmovinSurfaceView? = null
    private lateinit var adViewGroup: ViewGroup
    private lateinit var shutterViewController: ShutterViewController
    private var uiController: UiController? = null

    private var keepPosterPersistent: Boolean = false
    private lateinit var posterImageView: ImageView

    private lateinit var uiEventEmitter: InternalEventEmitter<Event>

    private var currentPlayer: Player? = null

    override var player: Player?
        get() = currentPlayer
        set(value) {
            // The old player is unhooked before `currentPlayer` changes because
            // `unregisterPlayerListeners` reads `player`, which still returns the old instance at
            // this point.
            currentPlayer?.let {
                unregisterPlayerListeners()
                it.setAdViewGroup(null)
                it.setSurface(null)
            }

            shutterViewController.setPlayer(value)

            currentPlayer = value

            // With no player, the UI controller is released and the existing surface view gets a
            // null player and listener. With a player, listeners are registered only after
            // `currentPlayer` is assigned so they attach to the new instance.
            if (value == null) {
                setUiEnabledOnMain(false)
                updateSurfaceView()
            } else {
                registerPlayerListeners()
                player?.setAdViewGroup(adViewGroup)
                applyStyleConfig()
            }
        }

    private var fullscreenHandler: FullscreenHandler? = null

    /**
     * Events fire only on null/non-null transitions: replacing one handler with another non-null
     * handler emits nothing.
     */
    fun setFullscreenHandler(fullscreenHandler: FullscreenHandler?) {
        val wasFullscreenHandlerNonNull = this.fullscreenHandler != null
        this.fullscreenHandler = fullscreenHandler

        if (wasFullscreenHandlerNonNull && fullscreenHandler == null) {
            uiEventEmitter.emit(PlayerEvent.FullscreenDisabled())
        } else if (!wasFullscreenHandlerNonNull && fullscreenHandler != null) {
            uiEventEmitter.emit(PlayerEvent.FullscreenEnabled())
        }
    }

    override val isFullscreen: Boolean
        get() = fullscreenHandler?.isFullscreen() ?: false

    private var pictureInPictureHandler: PictureInPictureHandler? = null

    /**
     * Emits only when availability actually flips, e.g. an available handler replaced by null
     * reports `PictureInPictureAvailabilityChanged(false)`, while swapping two available handlers
     * emits nothing.
     */
    fun setPictureInPictureHandler(pipHandler: PictureInPictureHandler?) {
        val wasPictureInPictureAvailable = pictureInPictureHandler?.isPictureInPictureAvailable() ?: false
        pictureInPictureHandler = pipHandler
        val isPictureInPictureAvailable = pipHandler?.isPictureInPictureAvailable() ?: false
        if (wasPictureInPictureAvailable != isPictureInPictureAvailable) {
            uiEventEmitter.emit(PlayerEvent.PictureInPictureAvailabilityChanged(isPictureInPictureAvailable))
        }
    }

    override val isPictureInPicture: Boolean
        get() = pictureInPictureHandler?.isPictureInPicture() ?: false

    override val isPictureInPictureAvailable: Boolean
        get() = pictureInPictureHandler?.isPictureInPictureAvailable() ?: false

    private var touchOrientationProvider: TouchOrientationProvider? = null

    private var wasUiVisible = false

    override var isUiVisible: Boolean
        get() = uiController?.isVisible() ?: false
        set(value) {
            // The requested state is remembered even in picture-in-picture, so leaving that mode
            // restores it rather than the hidden state.
            wasUiVisible = value
            if (!isPictureInPicture) {
                uiController?.setVisible(value)
            }
        }

    override var scalingMode: ScalingMode
        get() = when (contentFrame.resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> ScalingMode.Zoom
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> ScalingMode.Stretch
            else -> ScalingMode.Fit
        }
        set(scalingMode) {
            // Read before the frame is changed so the event carries the old mode; the event is
            // emitted even when the new mode equals the old one.
            val previousScalingMode = this.scalingMode
            val resizeMode = when (scalingMode) {
                ScalingMode.Zoom -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                ScalingMode.Stretch -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            contentFrame.resizeMode = resizeMode

            uiEventEmitter.emit(PlayerEvent.ScalingModeChanged(previousScalingMode, scalingMode))
        }

    @JvmOverloads
    constructor(context: Context, player: Player? = Player.create(context, PlayerConfig())) : super(context) {
        // In the layout editor the body stops here, so the lateinit views stay uninitialized and
        // no player is created.
        if (isInEditMode) return
        initViews()
        this.player = player
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        if (isInEditMode) return
        initViews()
        // A player is created unless the XML sets initialize_player to false. Otherwise `player`
        // stays null until set.
        if (shouldInitializePlayer(context, attrs, defStyle)) {
            val playerConfig = PlayerConfig()
            applyConfiguration(context, attrs, defStyle, playerConfig)
            this.player = Player.create(context, playerConfig)
        }
    }

    /**
     * Like the other property initializers, this runs before any constructor body, so `initViews`
     * and the `player` setter can already use it.
     */
    private val uiControllerFactory = UiControllerFactoryProvider.provide()


    private fun initViews() {
        setBackgroundColor(Color.BLACK)

        LayoutInflater.from(context).inflate(R.layout.view_bitmovin_player, this)

        // `player` is still null here, so the shutter starts without one and receives it later
        // from the `player` setter.
        shutterViewController = ShutterViewController(player, findViewById(R.id.bmp_shutter))

        posterImageView = findViewById<ImageView>(R.id.poster_image).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = View.VISIBLE
        }

        contentFrame = findViewById(R.id.bmp_content_frame)
        adViewGroup = findViewById(R.id.ad_container)
        adViewGroup.setBackgroundColor(Color.TRANSPARENT)

        // UI events are emitted through an emitter bound to a main-looper Handler, separate from
        // the player's own event emitter.
        uiEventEmitter = InternalEventEmitter.create(Handler(Looper.getMainLooper()))
    }

    private fun setUiEnabledOnMain(uiEnabled: Boolean) {
        // Uses the view's own `handler`, so UI creation and release are routed through
        // `PlayerUtils.runOnMainThread` rather than run inline on the calling thread.
        PlayerUtils.runOnMainThread(handler) { applyUiEnabled(uiEnabled) }
    }

    private fun applyUiEnabled(uiEnabled: Boolean) {
        if (uiEnabled) {
            // Enabling reuses an existing controller and only rebinds it to the current player;
            // disabling releases it and drops the reference.
            createUiController()
        } else {
            uiController?.release()
            uiController = null
        }
    }

    private fun applyStyleConfig() {
        // Without a loaded source the surface is set up later in `onSourceLoad`.
        if (player?.source != null) {
            updateSurfaceView()
        }

        val styleConfig = player?.config?.styleConfig

        // The UI is enabled only when the config says so explicitly; a missing config disables it.
        updateUiFromStyle(styleConfig)

        val scalingMode = player?.config?.styleConfig?.scalingMode
        // Unlike the `scalingMode` setter, this applies the configured mode without emitting
        // `ScalingModeChanged`; a null mode falls back to FIT.
        val resizeMode = when (scalingMode) {
            ScalingMode.Zoom -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            ScalingMode.Stretch -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        contentFrame.resizeMode = resizeMode
    }

    private fun updateUiFromStyle(styleConfig: StyleConfig?) {
        setUiEnabledOnMain(styleConfig?.isUiEnabled == true)
    }

    private val scopeProvider = CoroutineScopeProvider()
    private val mainScope = scopeProvider.createMainScope(null)

    private fun createUiController() {
        if (uiController == null) {
            uiController = uiControllerFactory.create(this, uiEventEmitter, scopeProvider)
        } else uiController?.player = player
    }

    private fun registerPlayerListeners() {
        player?.apply {
            // `off` finds these handlers again because bound references to the same function on
            // the same receiver compare equal.
            on(PlayerEvent.VideoSizeChanged::class, ::onVideoSizeChanged)
            on(SourceEvent.Load::class, ::onSourceLoad)
            on(PlayerEvent.TimeChanged::class, ::onTimeChanged)
            on(PlayerEvent.AdStarted::class, ::onAdStarted)
            on(PlayerEvent.PlaylistTransition::class, ::onPlaylistTransition)
        }
    }

    private fun unregisterPlayerListeners() {
        player?.apply {
            off(PlayerEvent.VideoSizeChanged::class, ::onVideoSizeChanged)
            off(SourceEvent.Load::class, ::onSourceLoad)
            off(PlayerEvent.TimeChanged::class, ::onTimeChanged)
            off(PlayerEvent.AdStarted::class, ::onAdStarted)
            off(PlayerEvent.PlaylistTransition::class, ::onPlaylistTransition)
        }
    }

    private fun onVideoSizeChanged(event: PlayerEvent.VideoSizeChanged) {
        contentFrame.setAspectRatio(event.aspectRatio)
    }

    private fun onSourceLoad(event: SourceEvent.Load) {
        // Each load makes sure a surface view exists and is bound to the current player before
        // poster handling.
        updateSurfaceView()

        val source = event.source
        val posterImageSource = source.config.posterSource

        if (posterImageSource != null) {
            setPosterImage(posterImageSource, source.config.isPosterPersistent)
        } else {
            // A source without a poster hides any poster left from an earlier source.
            posterImageView.visibility = View.INVISIBLE
        }
    }

    private fun onPlaylistTransition(event: PlayerEvent.PlaylistTransition) {
        // Only transitions that `PlaylistTransitionChecker` accepts make the surface view refresh
        // itself, on the main thread.
        if (PlaylistTransitionChecker.isRelevant(event)) {
            PlayerUtils.runOnMainThread(handler) {
                refreshSurfaceView()
            }
        }
    }

    private fun refreshSurfaceView() {
        surfaceView?.updateView()
    }

    private fun onTimeChanged(event: PlayerEvent.TimeChanged) {
        PlayerUtils.runOnMainThread(handler) {
            handleTimeChangedOnMain(event)
        }
    }

    private fun handleTimeChangedOnMain(event: PlayerEvent.TimeChanged) {
        // The poster stays while an ad plays or when it is persistent. Otherwise the first tick
        // past zero hides it: time 0.0 keeps it, 0.04 hides it.
        if (!keepPosterPersistent && player?.isAd != true) {
            if (event.time > 0) {
                hidePosterImage()
            }
        }
    }

    private fun onAdStarted(event: PlayerEvent.AdStarted) {
        // An ad start hides a non-persistent poster at once, whatever the playback time.
        if (!keepPosterPersistent) {
            hidePosterImage()
        }
    }

    private var posterJob: Job? = null

    private fun loadPosterImage(imageSource: String) {
        val imageView = posterImageView
        // Cancelling the earlier load keeps a slower, older request from overwriting a newer
        // poster.
        posterJob?.cancel()

        posterJob = mainScope.launch {
            val bitmap = imageView.resources.assets.loadBitmap(imageSource)
            // A cancel that arrives while the bitmap is loading is caught here, so a hidden poster
            // is not shown again.
            if (!isActive) return@launch

            // A failed load leaves the poster hidden instead of showing a stale image.
            if (bitmap == null) {
                imageView.visibility = View.INVISIBLE
                return@launch
            }

            imageView.setImageBitmap(bitmap)
            imageView.visibility = View.VISIBLE
        }
    }

    private fun hidePosterImage() {
        // Cancelling first stops a pending load from making the poster visible again after it was
        // hidden.
        posterJob?.cancel()
        posterImageView.visibility = View.INVISIBLE
    }

    fun onDestroy() {
        // Teardown clears `currentPlayer` directly instead of going through the `player` setter,
        // after destroying the player.
        fullscreenHandler?.onDestroy()
        fullscreenHandler = null
        uiController?.release()
        uiController = null
        adViewGroup.removeAllViews()
        player?.destroy()
        currentPlayer = null
        posterJob?.cancel()
        surfaceView?.onDestroy()
        surfaceView = null
    }

    /**
     * These lifecycle methods forward to the fullscreen handler, player and surface view; each
     * part is skipped when absent.
     */
    fun onPause() {
        fullscreenHandler?.onPause()
        player?.onPause()
        surfaceView?.onPause()
    }

    fun onResume() {
        fullscreenHandler?.onResume()
        player?.onResume()
        surfaceView?.onResume()
    }

    fun onStart() {
        player?.onStart()
        surfaceView?.onStart()
    }

    fun onStop() {
        player?.onStop()
        surfaceView?.onStop()
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        if (isInPictureInPictureMode) {
            // The visibility before entering picture-in-picture is saved so it can be restored
            // when the mode ends.
            wasUiVisible = isUiVisible
            uiController?.setVisible(false)
        } else {
            uiController?.setVisible(wasUiVisible)
        }
    }

    override fun enterFullscreen() {
        // Without a handler the request is ignored and no event is emitted; with one, the event
        // follows the handler call.
        fullscreenHandler?.let {
            it.onFullscreenRequested()
            uiEventEmitter.emit(PlayerEvent.FullscreenEnter())
        }
    }

    override fun exitFullscreen() {
        fullscreenHandler?.let {
            it.onFullscreenExitRequested()
            uiEventEmitter.emit(PlayerEvent.FullscreenExit())
        }
    }

    override fun enterPictureInPicture() {
        // The guard stops repeated enter requests; the enter event is emitted before the handler
        // is asked to switch.
        if (isPictureInPictureAvailable && !isPictureInPicture) {
            uiEventEmitter.emit(PlayerEvent.PictureInPictureEnter())
            pictureInPictureHandler?.enterPictureInPicture()
        }
    }

    override fun exitPictureInPicture() {
        // The exit event is emitted only after the handler has been asked to leave the mode.
        if (isPictureInPictureAvailable && isPictureInPicture) {
            pictureInPictureHandler?.exitPictureInPicture()
            uiEventEmitter.emit(PlayerEvent.PictureInPictureExit())
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When a touch orientation provider exists, its result is returned and the default view
        // handling is skipped.
        return touchOrientationProvider?.onTouchEvent(event) ?: super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With no UI controller, touches are never intercepted and reach the children.
        val uiController = uiController ?: return false
        // Touches starting outside the UI's vertical bounds are not intercepted
        if (ev.action == MotionEvent.ACTION_DOWN && (ev.y < uiController.topBound() || ev.y > uiController.bottomBound())) {
            return false
        }

        return if (touchOrientationProvider?.onTouchEvent(ev) == true) {
            // The touch orientation provider handled the event;
            // keep intercepting until the gesture ends with ACTION_UP.
            ev.action != MotionEvent.ACTION_UP
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        // A message handler set while no UI controller exists is dropped, not kept for a later
        // controller.
        uiController?.setCustomMessageHandler(customMessageHandler)
    }

    override fun setPosterImage(url: String?, keepPersistent: Boolean) {
        // A null URL only updates the persistence flag and leaves the current poster as it is.
        this.keepPosterPersistent = keepPersistent
        url?.let(::loadPosterImage)
    }

    /**
     * These subscribe to the view's UI events, not to the player's own events.
     */
    override fun <E : Event> on(eventClass: KClass<E>, action: (E) -> Unit) {
        uiEventEmitter.on(eventClass, action)
    }

    override fun <E : Event> off(eventClass: KClass<E>, action: (E) -> Unit) {
        uiEventEmitter.off(eventClass, action)
    }

    override fun <E : Event> off(action: (E) -> Unit) {
        uiEventEmitter.off(action)
    }

    override fun <E : Event> next(eventClass: KClass<E>, action: (E) -> Unit) {
        uiEventEmitter.next(eventClass, action)
    }

    /**
     * Runs when the surface view delivers a surface: hands it to the player and gives the player's
     * VR component the surface view's VR renderer.
     */
    private val surfaceListener = BitmovinSurfaceListener { surface ->
        player?.apply {
            setSurface(surface)

            vr.setVrRenderer(surfaceView?.vrController)
        }

        // A new, enabled touch orientation provider is created only when the surface view has a VR
        // controller; otherwise touch handling falls back to the default view behaviour.
        touchOrientationProvider = if (surfaceView?.vrController != null) {
            TouchOrientationProvider().also { it.enable() }
        } else {
            null
        }
        player?.vr?.setTouchOrientationProvider(touchOrientationProvider)
    }

    private fun updateSurfaceView() {
        val surfaceView = this.surfaceView

        if (surfaceView == null) {
            attachSurfaceView()
        } else {
            // An existing surface view is rebound to the current player, and with no player its
            // listener is removed.
            val listener = if (player == null) null else surfaceListener
            surfaceView.setBitmovinSurfaceListener(listener)
            surfaceView.setPlayer(player)
        }
    }

    private fun attachSurfaceView() {
        if (surfaceView == null) {
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Created only once; later calls reuse the view and only update its listener.
            surfaceView = uiControllerFactory.create(context, player).apply {
                this.layoutParams = layoutParams
            }

            // Index 0 places the surface beneath the other children of the content frame.
            contentFrame.addView(surfaceView, 0)
        }
        // The listener is attached only while a player exists, so surface callbacks never target a
        // missing player.
        if (player == null) {
            surfaceView?.setBitmovinSurfaceListener(null)
        } else {
            surfaceView?.setBitmovinSurfaceListener(surfaceListener)
        }
    }
}

/*
 * Robolectric tests that drive a PlayerView through its public API and through the JavaScript
 * bridge of its WebView, then check views, the activity and recorded events. Each test gets a
 * fresh activity, player and view, and the view is set as the activity's content. Both the player
 * and the view append every event to one shared list, so assertions on whole lists see player and
 * view events interleaved in arrival order. Media and posters come from a local TestServer, and
 * idle or advance run the main looper before visibility or sizes are read.
 */
package com.bitmovin.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.ui.PictureInPictureHandler
import com.bitmovin.player.api.ui.ScalingMode
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrContentType
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.core.internal.vr.BitmovinSurfaceView
import com.bitmovin.player.core.vrview.VrRenderSurfaceView
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.DefaultFullscreenHandler
import com.bitmovin.player.ui.PlayerUIJavaScriptInterface
import com.bitmovin.player.ui.web.R
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * RobolectricTestRunner supplies the Android framework and the shadows reached through shadowOf,
 * such as the main looper and the WebView.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerViewTest {
    private val server = TestServer()
    /**
     * setup() takes the activity through create, start and resume, so it has a window and decor
     * view for setContentView and the fullscreen flag checks.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<Event>()
    /**
     * Listening for the base Event class records every player event, of any subtype, in the order
     * it arrives.
     */
    private val player = Player.create(activity).apply { on(Event::class) { events.add(it) } }
    /**
     * Making the view the activity's content gives it a laid-out size, which the content-frame
     * size checks in the scaling test depend on.
     */
    private val playerView = PlayerView(activity, player).apply {
        activity.setContentView(this)
        // View events land in the same list as player events, so tests that compare the whole list
        // count both.
        on(Event::class) { events.add(it) }
    }

    @After
    fun tearDown() {
        // Runs after every test: the view gets onDestroy first, and then the server stops serving.
        playerView.onDestroy()
        server.close()
    }

    /**
     * Runs every task queued on the main looper; tests call it before reading state that is
     * updated from queued work, such as WebView visibility after uiReady.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Scans only direct children; single() fails the test if there is no WebView or more than one.
     */
    private val webView get() = (0 until playerView.childCount).map(playerView::getChildAt).filterIsInstance<WebView>().single()

    /**
     * Fetches the object the view registered on its WebView under the name playerUiBridge, so
     * tests can call the methods page JavaScript would call.
     */
    private val bridge get() = shadowOf(webView).getJavascriptInterface("playerUiBridge") as PlayerUIJavaScriptInterface

    private val contentFrame get() = playerView.findViewById<AspectRatioFrameLayout>(R.id.bmp_content_frame)

    /**
     * Serves a 60-second DASH manifest at /a.mpd, lets the caller adjust the SourceConfig, loads
     * it and polls until a Ready event is in the list; since any Ready counts, a second call in
     * one test returns at once.
     */
    private fun loadDash(configure: SourceConfig.() -> Unit = {}) {
        player.load(SourceConfig(server.put("/a.mpd", Media.mpd(60)), SourceType.Dash).apply(configure))
        waitUntil { events.any { it is PlayerEvent.Ready } }
    }

    /**
     * Encodes a blank 16x9 RGB image as PNG bytes with javax.imageio, so the poster is a real
     * decodable image.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * The shutter shows before any source, the page carries the style config's default UI CSS and
     * JS, and the WebView stays invisible until the bridge reports the UI ready.
     */
    @Test
    fun inflatesItsLayoutAndShowsTheWebUiOnceThePageIsReady() {
        assertTrue(playerView.findViewById<View>(R.id.bmp_shutter).isShown)
        // lastLoadDataWithBaseURL holds the HTML handed to loadDataWithBaseURL, so this reads the
        // markup the view built, not what a page would run.
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        val style = StyleConfig()
        assertTrue(page.contains(style.playerUiCss) && page.contains(style.playerUiJs))
        // The bundled UI script must define triggerMessage, the function the custom message test
        // expects the view to call.
        assertTrue(activity.assets.open("bitmovinplayer-ui.js").reader().readText().contains("triggerMessage"))
        assertEquals(View.INVISIBLE, webView.visibility)

        // Sizes are reported before uiReady, as the page would do; idle then lets the visibility
        // change run.
        bridge.setUiSizes(10.0, 40.0)
        bridge.uiReady()
        idle()
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(playerView.isUiVisible)
        // Hiding the UI through the property goes straight to INVISIBLE, with no looper run
        // needed.
        playerView.isUiVisible = false
        assertEquals(View.INVISIBLE, webView.visibility)
    }

    @Test
    fun showsThePosterOfALoadedSourceUntilTimePassesZero() {
        loadDash { posterSource = server.put("/poster.png", png()) }
        val poster = playerView.findViewById<ImageView>(R.id.poster_image)
        // The poster loads asynchronously, so the test polls until the ImageView has a drawable.
        waitUntil { poster.drawable != null }
        assertEquals(View.VISIBLE, poster.visibility)
        // Without a VR config the content frame's first child is the plain BitmovinSurfaceView.
        assertTrue(contentFrame.getChildAt(0) is BitmovinSurfaceView)

        player.play()
        // Playing for 500 ms moves time past zero, which is when the poster is expected to hide.
        advance(500)
        assertEquals(View.INVISIBLE, poster.visibility)
    }

    @Test
    fun scalingModeResizesTheContentFrameAndIsReported() {
        loadDash()
        // Lets layout finish so the content frame has its measured size.
        idle()
        // The 16:9 content fits into the portrait view: full width, less height.
        assertEquals(playerView.width, contentFrame.width)
        // For a 320-wide view this expects 320 * 9 / 16 = 180; the 1.0 tolerance absorbs integer
        // rounding of pixel sizes.
        assertEquals(playerView.width * 9 / 16.0, contentFrame.height.toDouble(), 1.0)

        playerView.scalingMode = ScalingMode.Zoom
        idle()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, contentFrame.resizeMode)
        assertEquals(playerView.height, contentFrame.height)
        // Zoom fills the height instead, so for a 470-high view the expected width is 470 * 16 /
        // 9, about 835.6, wider than the view.
        assertEquals(playerView.height * 16 / 9.0, contentFrame.width.toDouble(), 1.0)
        // Fit is expected as the starting mode, and the change must be the very last event
        // recorded.
        assertEquals(PlayerEvent.ScalingModeChanged(ScalingMode.Fit, ScalingMode.Zoom), events.last())
    }

    @Test
    fun defaultFullscreenHandlerTurnsToLandscapeAndHidesTheSystemBars() {
        // The handler gets both the activity, whose orientation and window flags it changes, and
        // the view.
        playerView.setFullscreenHandler(DefaultFullscreenHandler(activity, playerView))
        playerView.enterFullscreen()
        idle()
        assertTrue(playerView.isFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // Only these two flags are masked out, so other systemUiVisibility bits don't affect the
        // comparison.
        val hidden = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        assertEquals(hidden, activity.window.decorView.systemUiVisibility and hidden)

        playerView.exitFullscreen()
        idle()
        assertFalse(playerView.isFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(0, activity.window.decorView.systemUiVisibility and hidden)
        // No source is loaded, so the list is expected to hold exactly these three events:
        // FullscreenEnabled after the handler is set, then enter, then exit.
        assertEquals(
            listOf(PlayerEvent.FullscreenEnabled::class, PlayerEvent.FullscreenEnter::class, PlayerEvent.FullscreenExit::class),
            events.map { it::class },
        )
    }

    @Test
    fun pictureInPictureIsReportedAndHidesTheUi() {
        bridge.uiReady()
        idle()
        // A fake handler that only records its state and always reports PiP as available, which
        // should yield PictureInPictureAvailabilityChanged(true).
        val handler = object : PictureInPictureHandler {
            var inPictureInPicture = false
            override fun enterPictureInPicture() { inPictureInPicture = true }
            override fun exitPictureInPicture() { inPictureInPicture = false }
            override fun isPictureInPicture() = inPictureInPicture
            override fun isPictureInPictureAvailable() = true
        }
        playerView.setPictureInPictureHandler(handler)
        playerView.enterPictureInPicture()
        // The mode change is reported by hand, as an activity would forward it; the WebView
        // visibility checks follow these calls.
        playerView.onPictureInPictureModeChanged(true, null)
        assertTrue(handler.inPictureInPicture)
        assertEquals(View.INVISIBLE, webView.visibility)

        playerView.exitPictureInPicture()
        playerView.onPictureInPictureModeChanged(false, null)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(PlayerEvent.PictureInPictureAvailabilityChanged(true), events.first())
        // Apart from the first availability event, exactly one enter and one exit are expected, in
        // that order.
        assertEquals(listOf(PlayerEvent.PictureInPictureEnter::class, PlayerEvent.PictureInPictureExit::class), events.drop(1).map { it::class })
    }

    @Test
    fun xmlAttributesCreateAPlayerWhoseConfigCarriesThem() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(com.bitmovin.player.R.attr.playback_isMuted, "true")
            .addAttribute(com.bitmovin.player.R.attr.style_playerUiJs, "file:///android_asset/my-ui.js")
            .build()
        // This constructor builds its own player from the XML attributes, so both the config and
        // the live muted state are checked.
        val view = PlayerView(activity, attrs)
        val config = view.player!!.config
        assertTrue(config.playbackConfig.isMuted && view.player!!.isMuted)
        assertEquals("file:///android_asset/my-ui.js", config.styleConfig.playerUiJs)
        // tearDown only destroys playerView, so this extra view is destroyed here.
        view.onDestroy()

        // With initialize_player set to false, no player is created at all.
        val noPlayer = Robolectric.buildAttributeSet().addAttribute(com.bitmovin.player.R.attr.initialize_player, "false").build()
        assertNull(PlayerView(activity, noPlayer).player)
    }

    @Test
    fun bridgePlaysPausesSeeksAndReportsThePlayerAsJson() {
        loadDash()
        bridge.play()
        // A second of playback is advanced so isPlaying reflects the started playback.
        advance(1000)
        assertTrue(bridge.isPlaying())
        // After the seek to 30 s and a short advance, pausing should keep the position within 0.1
        // of 30.
        bridge.seek(30.0)
        advance(100)
        bridge.pause()
        assertTrue(player.isPaused)
        assertEquals(30.0, bridge.getCurrentTime(), 0.1)
        // The duration is the 60 seconds passed to Media.mpd in loadDash.
        assertEquals(60.0, bridge.getDuration(), 0.001)
        assertTrue(bridge.getVideoBufferLength() > 0)
        // getConfig returns the player config as a JSON string, whose nested styleConfig still has
        // the default UI script.
        val config = JSONObject(bridge.getConfig())
        assertEquals(StyleConfig().playerUiJs, config.getJSONObject("styleConfig").getString("playerUiJs"))
    }

    @Test
    fun customMessageReachesThePageAsTriggerMessage() {
        // The handler is expected to send its message into the page as evaluated JavaScript.
        val handler = CustomMessageHandler(null)
        playerView.setCustomMessageHandler(handler)
        handler.sendMessage("greet", "it's me")
        // The Kotlin string has a backslash before the quote, so the single quote in the data is
        // escaped and the JS string literal stays closed.
        assertEquals(
            "window.bitmovin.customMessageHandler.triggerMessage('greet', 'it\\'s me')",
            shadowOf(webView).lastEvaluatedJavascript,
        )
    }

    @Test
    fun shutterCoversTheContentUntilTheFirstFrameOrWithHideFirstFrameUntilPlayback() {
        val shutter = playerView.findViewById<View>(R.id.bmp_shutter)
        loadDash()
        // With the default style the shutter is already hidden once the first source is Ready.
        assertEquals(View.INVISIBLE, shutter.visibility)

        val hiding = Player.create(activity, PlayerConfig(styleConfig = StyleConfig(isHideFirstFrame = true)))
        // Swapping in a player whose style hides the first frame shows the shutter again.
        playerView.player = hiding
        assertEquals(View.VISIBLE, shutter.visibility)
        // Reuses /a.mpd, which loadDash served above.
        hiding.load(SourceConfig(server.url("/a.mpd"), SourceType.Dash))
        // The new player was not created with the shared listener, so a one-shot Ready listener
        // feeds its event into the list.
        hiding.next(PlayerEvent.Ready::class) { events.add(it) }
        // The first player's Ready is already in the list, so the count must reach two.
        waitUntil { events.count { it is PlayerEvent.Ready } == 2 }
        assertEquals(View.VISIBLE, shutter.visibility)
        hiding.play()
        advance(100)
        assertEquals(View.INVISIBLE, shutter.visibility)
        // The original player is no longer attached to the view and is destroyed here.
        player.destroy()
    }

    @Test
    fun vrSourceGetsTheVrViewWhoseRendererAndTouchDragsFollowThePlayer() {
        player.load(SourceConfig(server.put("/360.mp4", Media.mp4(60)), SourceType.Progressive).apply { vrConfig = VrConfig(VrContentType.Single) })
        idle()
        // For a VR source the render view sits as the first child inside the BitmovinSurfaceView
        // in the content frame.
        val vrView = (contentFrame.getChildAt(0) as BitmovinSurfaceView).getChildAt(0) as VrRenderSurfaceView
        val holder = shadowOf(vrView).fakeSurfaceHolder
        // Fires surfaceCreated on every registered callback of the fake holder, as creating a real
        // surface would.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        // A direction set through the player API is expected to reach the render view's
        // controller.
        player.vr.viewingDirection = ViewingDirection(30.0, 0.0, 0.0)
        assertEquals(30.0, vrView.vrController.viewingDirection.yaw, 0.001)

        // A drag of 100 pixels to the right turns the view 10 degrees to the left.
        val time = SystemClock.uptimeMillis()
        // Down at x 100, move to 200, up at 200, all at y 200: a 100-pixel drag to the right.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f).forEach { (action, x) ->
            playerView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 200f, 0))
        }
        advance(500)
        // The yaw goes from 30 to 30 - 10 = 20, and the player API and the view's controller must
        // agree.
        assertEquals(20.0, player.vr.viewingDirection.yaw, 0.001)
        assertEquals(20.0, vrView.vrController.viewingDirection.yaw, 0.001)
    }
}

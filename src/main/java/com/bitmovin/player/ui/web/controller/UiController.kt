package com.bitmovin.player.ui.web.controller

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.ui.StyleConfig
import com.bitmovin.player.ui.CustomMessageHandler
import com.bitmovin.player.ui.PlayerUIJavaScriptInterface
import com.bitmovin.player.ui.PlayerUIListener
import com.bitmovin.player.util.ScopeFactory
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The web UI of a PlayerView: a transparent WebView over the content that loads a page made of
 * the player's StyleConfig (playerUiJs, playerUiCss, supplementalPlayerUiCss). The page drives the
 * player through PlayerUIJavaScriptInterface, added as `window.playerUiBridge`, and shows once it
 * reports uiReady.
 */
internal class UiController(private val playerView: PlayerView, scopeFactory: ScopeFactory) : PlayerUIListener {
    private val mainScope = scopeFactory.createMainScope("UiController")
    private val webView = WebView(playerView.context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
    }

    private var ready = false
    private var visible = true

    // The page reports its sizes from the bridge's thread.
    @Volatile
    private var headSize = 0.0

    @Volatile
    private var bottomSize = 0.0

    /**
     * Setting a player loads the page anew, with a bridge to that player.
     */
    var player: Player? = null
        set(value) {
            field = value
            value?.let(::loadPage)
        }

    init {
        playerView.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        player = playerView.player
    }

    private fun loadPage(player: Player) {
        ready = false
        updateVisibility()
        webView.removeJavascriptInterface(BRIDGE_NAME)
        webView.addJavascriptInterface(PlayerUIJavaScriptInterface(player, playerView, this, player), BRIDGE_NAME)
        webView.loadDataWithBaseURL(BASE_URL, page(player.config.styleConfig), "text/html", "UTF-8", null)
    }

    private fun page(style: StyleConfig) = buildString {
        append("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
        append("<link rel=\"stylesheet\" href=\"${style.playerUiCss}\">")
        style.supplementalPlayerUiCss?.let { append("<link rel=\"stylesheet\" href=\"$it\">") }
        append("</head><body><script src=\"${style.playerUiJs}\"></script></body></html>")
    }

    /**
     * Whether the UI is to show; it shows once the page is ready.
     */
    fun isVisible(): Boolean = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
        updateVisibility()
    }

    private fun updateVisibility() {
        webView.visibility = if (visible && ready) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The lowest y, in view pixels, of the page's top bar.
     */
    fun topBound(): Float = (headSize * density).toFloat()

    /**
     * The y, in view pixels, where the page's bottom control bar begins.
     */
    fun bottomBound(): Float = playerView.height - (bottomSize * density).toFloat()

    private val density get() = playerView.resources.displayMetrics.density

    fun setCustomMessageHandler(customMessageHandler: CustomMessageHandler?) {
        customMessageHandler?.setWebView(webView)
    }

    override fun uiReady() {
        mainScope.launch {
            ready = true
            updateVisibility()
        }
    }

    override fun setUiSizes(head: Double, bottom: Double) {
        headSize = head
        bottomSize = bottom
    }

    fun release() {
        mainScope.cancel()
        webView.removeJavascriptInterface(BRIDGE_NAME)
        playerView.removeView(webView)
        webView.destroy()
    }

    private companion object {
        const val BRIDGE_NAME = "playerUiBridge"
        const val BASE_URL = "file:///android_asset/"
    }
}

package com.bitmovin.player.ui

/**
 * What the web UI page reports to its controller through the JavaScript bridge.
 */
interface PlayerUIListener {
    /**
     * The page has built its controls.
     */
    fun uiReady()

    /**
     * The heights, in CSS pixels, of the page's top bar (head) and bottom control bar.
     */
    fun setUiSizes(head: Double, bottom: Double)
}

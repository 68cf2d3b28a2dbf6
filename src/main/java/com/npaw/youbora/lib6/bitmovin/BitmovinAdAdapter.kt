/*
 * Reports ads shown by a Bitmovin player to the Youbora ad-tracking base class by turning player
 * ad events into its fire calls. Construction registers one listener per ad event with the player
 * and keeps them in a list, so unregisterListeners can remove the same instances. The ad-started
 * handler records the ad's position and client type, which getPosition and getAdProvider later
 * report, and fireStop clears the position between ads.
 */
package com.npaw.youbora.lib6.bitmovin

import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.data.AdBreakFinishedEvent
import com.bitmovin.player.api.event.data.AdClickedEvent
import com.bitmovin.player.api.event.data.AdErrorEvent
import com.bitmovin.player.api.event.data.AdFinishedEvent
import com.bitmovin.player.api.event.data.AdManifestLoadedEvent
import com.bitmovin.player.api.event.data.AdSkippedEvent
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener
import com.bitmovin.player.api.event.listener.OnAdClickedListener
import com.bitmovin.player.api.event.listener.OnAdErrorListener
import com.bitmovin.player.api.event.listener.OnAdFinishedListener
import com.bitmovin.player.api.event.listener.OnAdManifestLoadedListener
import com.bitmovin.player.api.event.listener.OnAdSkippedListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.npaw.youbora.lib6.adapter.AdAdapter

open class BitmovinAdAdapter(player: BitmovinPlayer) : AdAdapter<BitmovinPlayer>(player) {

    /**
     * Declared before the init block, so the list already exists when registerListeners runs from
     * init.
     */
    private val events: ArrayList<EventListener<*>> = ArrayList()
    private var adPosition: String? = null
    private var adProvider: String? = null

    init {
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()
        events.add(object : OnAdStartedListener {
            override fun onAdStarted(adStartedEvent: AdStartedEvent) {
                this@BitmovinAdAdapter.adPosition = adStartedEvent.position
                this@BitmovinAdAdapter.adProvider = adStartedEvent.clientType.toString()
                // Resume, start and join are all fired from this one ad-started callback, in this
                // order.
                fireResume()
                fireStart()
                fireJoin()
            }
        })
        events.add(object : OnAdBreakFinishedListener {
            override fun onAdBreakFinished(adBreakFinishedEvent: AdBreakFinishedEvent) {
                fireAdBreakStop()
            }
        })
        events.add(object : OnAdManifestLoadedListener {
            override fun onAdManifestLoaded(adManifestLoadedEvent: AdManifestLoadedEvent) {
                fireManifest()
            }
        })
        events.add(object : OnAdFinishedListener {
            override fun onAdFinished(adFinishedEvent: AdFinishedEvent) {
                fireStop()
            }
        })
        events.add(object : OnAdSkippedListener {
            override fun onAdSkipped(adSkippedEvent: AdSkippedEvent) {
                fireSkip()
            }
        })
        events.add(object : OnAdClickedListener {
            override fun onAdClicked(adClickedEvent: AdClickedEvent) {
                fireClick(adClickedEvent.clickThroughUrl)
            }
        })
        // With no message, the error is reported as "Unknown error" with no code; with a message,
        // the code is sent in its string form.
        events.add(OnAdErrorListener { adErrorEvent ->
            adErrorEvent.message?.let {
                fireFatalError(adErrorEvent.message, adErrorEvent.code.toString(), null)
            } ?: run {
                fireFatalError("Unknown error", null, null)
            }
        })
        for (e in events) {
            // With no player, the listener is not added, but it still stays in events.
            getPlayer()?.addEventListener(e)
        }
    }

    override fun unregisterListeners() {
        for (e in events) {
            getPlayer()?.removeEventListener(e)
        }
        // registerListeners adds new instances, so the removed ones must not stay in the list.
        events.clear()
        super.unregisterListeners()
    }

    /**
     * Only "pre" and "post" are recognised; null, as after a reset, or any other string gives
     * UNKNOWN.
     */
    override fun getPosition(): AdPosition {
        var position = AdPosition.UNKNOWN
        if (adPosition == "pre") {
            position = AdPosition.PRE
        } else if (adPosition == "post") {
            position = AdPosition.POST
        }
        return position
    }

    override fun fireStop(map: Map<String, String>) {
        super.fireStop(map)
        // Only the position is cleared; adProvider keeps its value until the next ad start
        // overwrites it.
        resetValues()
    }

    override fun getAdProvider(): String? = adProvider

    private fun resetValues() {
        adPosition = null
    }


}

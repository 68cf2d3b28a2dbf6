/*
 * Drives the player's cast support under Robolectric. A Cast context is built on a plain activity,
 * one device named "Living Room" is registered, and it is picked by clicking the device dialog.
 * The resulting session records sent messages and can deliver incoming ones. start must run in
 * order: initialize the process-wide BitmovinCastManager, give it the activity, create a player
 * that logs every event into events, then add the device. connect then opens and answers the
 * dialog. tearDown destroys the player and clears the manager's static instance, so each test can
 * initialize it again with its own receiver version.
 */
package com.bitmovin.player.cast

import android.app.Activity
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.PlayerConfig
import com.bitmovin.player.api.casting.RemoteControlConfig
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CastTest {
    /**
     * A fully set-up activity is the context for the Cast context, for the manager and for the
     * player.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val castContext = CastContext.getSharedInstance(activity)
    private val events = mutableListOf<Event>()
    private lateinit var player: Player

    @After
    fun tearDown() {
        // sendingBeforeUpdateContextThrows never creates a player, hence the isInitialized guard.
        if (::player.isInitialized) player.destroy()
        // The manager keeps its first configuration for the process; each test starts anew.
        BitmovinCastManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The device is added last, after the listener is in place, so the CastAvailable event it
     * triggers is captured.
     */
    private fun start(version: GoogleCastReceiverVersion = GoogleCastReceiverVersion.V2, castEnabled: Boolean = true) {
        BitmovinCastManager.initialize(version)
        BitmovinCastManager.getInstance().updateContext(activity)
        val config = PlayerConfig(remoteControlConfig = RemoteControlConfig(isCastEnabled = castEnabled))
        player = Player.create(activity, config).apply { on(Event::class) { events.add(it) } }
        castContext.addDevice(CastDevice("Living Room"))
    }

    /** Opens the device dialog and picks the device, as the user does. */
    private fun connect(): CastSession {
        // The dialog lists the added devices; start adds just one, so item 0 is that device.
        player.castVideo()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // The session started by the pick is returned so tests can read what was sent on it or
        // make it receive messages.
        return castContext.sessionManager.currentCastSession
    }

    @Test
    fun aDeviceFoundMakesCastAvailable() {
        start()
        assertTrue(player.isCastAvailable())
        // One device found gives exactly one CastAvailable event.
        assertEquals(1, events.count { it is PlayerEvent.CastAvailable })
    }

    @Test
    fun castVideoShowsTheDialogAndThePickedDeviceStartsCasting() {
        start()
        assertFalse(player.isCasting())
        player.castVideo()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(listOf("Living Room"), shadowOf(dialog).items.map { it.toString() })

        shadowOf(dialog).clickOnItem(0)
        assertTrue(player.isCasting())
        // CastStarted carries the picked device's name and is the latest event once casting
        // begins.
        assertEquals(PlayerEvent.CastStarted("Living Room"), events.last())
    }

    @Test
    fun messagesAndMetadataReachTheSessionAndReceivedMessagesEveryCallback() {
        start()
        val session = connect()
        val manager = BitmovinCastManager.getInstance()
        // sendMessage returns true while a session is connected.
        assertTrue(manager.sendMessage("hello"))
        assertTrue(manager.sendMetadata(mapOf("title" to "Art of Motion")))
        // A plain message goes out as given. Metadata is wrapped in a JSON envelope whose type is
        // the number 2 for the V2 receiver. Both are sent on messageNamespace, in call order.
        assertEquals(
            listOf("hello", """{"type":2,"data":{"title":"Art of Motion"}}"""),
            session.getSentMessages(manager.messageNamespace),
        )

        val received = mutableListOf<String>()
        // Both callbacks receive the same incoming message, in the order they were added.
        manager.addMessageReceivedCallback { _, _, message -> received.add("first $message") }
        manager.addMessageReceivedCallback { _, _, message -> received.add("second $message") }
        session.receiveMessage(manager.messageNamespace, "ping")
        assertEquals(listOf("first ping", "second ping"), received)
    }

    @Test
    fun castStopEndsTheSession() {
        start()
        connect()
        // After castStop there is no current session and CastStopped is the last event.
        // sendMessage then returns false instead of throwing.
        player.castStop()
        assertFalse(player.isCasting())
        assertNull(castContext.sessionManager.currentCastSession)
        assertTrue(events.last() is PlayerEvent.CastStopped)
        assertFalse(BitmovinCastManager.getInstance().sendMessage("hello"))
    }

    @Test
    fun aV3ReceiverGetsTheMetadataTypeAsText() {
        // With the V3 receiver the metadata envelope's type is the text "METADATA" rather than a
        // number. The test reads it from this fixed namespace.
        start(GoogleCastReceiverVersion.V3)
        val session = connect()
        val manager = BitmovinCastManager.getInstance()
        assertTrue(manager.sendMetadata(mapOf("title" to "Sintel")))
        assertEquals(
            listOf("""{"type":"METADATA","data":{"title":"Sintel"}}"""),
            session.getSentMessages("urn:x-cast:com.bitmovin.player.caf"),
        )
    }

    @Test
    fun sendingBeforeUpdateContextThrows() {
        // initialize uses its default receiver version. Without updateContext, getInstance
        // succeeds but sendMessage throws IllegalStateException.
        BitmovinCastManager.initialize()
        assertThrows(IllegalStateException::class.java) { BitmovinCastManager.getInstance().sendMessage("hello") }
    }

    @Test
    fun castDisabledInTheConfigKeepsThePlayerOffTheDevices() {
        // With casting disabled in the config, the device added by start is ignored. castVideo
        // opens no dialog, the player reports no cast availability and emits no CastAvailable.
        start(castEnabled = false)
        player.castVideo()
        assertFalse(player.isCastAvailable())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(events.none { it is PlayerEvent.CastAvailable })
    }
}

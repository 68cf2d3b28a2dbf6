/*
 * Tests the basic playback sample. ListViewActivity lists three streams and passes the tapped
 * one's URL to MainActivity as the "url" extra. MainActivity plays that URL in a PlayerView placed
 * as its content root. A TestServer serves a generated 60-second DASH manifest locally, and
 * tearDown stops it after each test. waitUntil runs the main looper in real time so background
 * loads can land; advance moves the looper clock that playback follows.
 */
package com.bitmovin.player.samples.playback.basic

import android.content.Intent
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import com.bitmovin.player.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SampleTest {
    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun listShowsTheThreeStreamsAndATapStartsMainActivityWithItsUrl() {
        val activity = Robolectric.buildActivity(ListViewActivity::class.java).setup().get()
        val listView = activity.findViewById<ListView>(R.id.listView)
        // Each title is read by asking the adapter for its row view and taking the tv_title text.
        val titles = (0 until listView.adapter.count).map {
            listView.adapter.getView(it, null, listView).findViewById<TextView>(R.id.tv_title).text.toString()
        }
        assertEquals(listOf("DASH VoD", "HLS VoD", "HLS Live"), titles)

        // Position 1 is the second row, the HLS VoD stream; the started intent must target
        // MainActivity and carry that row's URL.
        shadowOf(listView).performItemClick(1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8", intent.getStringExtra("url"))
    }

    @Test
    fun mainActivityPlaysTheGivenUrlInItsPlayerViewAndDestroysThePlayerWithItself() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("url", server.put("/stream.mpd", Media.mpd(60)))
        // Until the looper runs, no event of the load started in onCreate has been dispatched.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        // MainActivity's PlayerView is the first child of the content frame.
        val playerView = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PlayerView
        val player = playerView.player!!
        val events = mutableListOf<Event>()
        // The listener is added after create but before start/resume. The load begun in onCreate
        // has dispatched nothing yet, so Ready and Playing are still caught.
        player.on(Event::class) { events.add(it) }
        controller.start().resume().visible()

        // Playing comes only after the manifest is fetched on a background thread, so this waits
        // in real time rather than by looper time.
        waitUntil { events.any { it is PlayerEvent.Playing } }
        advance(1000)
        assertTrue(events.any { it is PlayerEvent.Ready } && events.any { it is PlayerEvent.TimeChanged })
        // One second of looper time after Playing gives a current time of 1.0 s within 0.1, so
        // playback time follows the looper clock.
        assertEquals(1.0, player.currentTime, 0.1)

        controller.pause().stop()
        // Pausing and stopping the activity pauses the player.
        assertTrue(player.isPaused)
        controller.destroy()
        // Destroying the activity also destroys the player, and Destroy is the last event.
        assertTrue(events.last() is PlayerEvent.Destroy)
    }
}

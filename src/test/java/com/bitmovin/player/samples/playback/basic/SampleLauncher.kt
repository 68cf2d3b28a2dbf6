package com.bitmovin.player.samples.playback.basic

import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.bitmovin.player.PlayerView
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sample's start command (README): starts ListViewActivity under Robolectric, prints the list,
 * taps item -Ditem (1, 2 or 3) and prints what the player reports over a few seconds of
 * main-looper time (-Dseconds, default 5). A launcher, not a test: its name keeps it out of the
 * test run, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class SampleLauncher {
    @Test
    fun start() {
        val listActivity = Robolectric.buildActivity(ListViewActivity::class.java).setup().get()
        val listView = listActivity.findViewById<ListView>(R.id.listView)
        println("ListViewActivity shows:")
        for (i in 0 until listView.adapter.count) {
            val title = listView.adapter.getView(i, null, listView).findViewById<TextView>(R.id.tv_title).text
            println("  ${i + 1}. $title")
        }

        val item = System.getProperty("item", "1").toInt()
        println("Tapping item $item")
        shadowOf(listView).performItemClick(item - 1)
        val intent = shadowOf(listActivity).nextStartedActivity
        println("Started ${intent.component?.shortClassName} with url ${intent.getStringExtra("url")}")

        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val playerView = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as PlayerView
        val player = playerView.player!!
        val looper = shadowOf(Looper.getMainLooper())
        val startMs = android.os.SystemClock.uptimeMillis()
        fun clock() = "%5.1f s".format((android.os.SystemClock.uptimeMillis() - startMs) / 1000.0)
        player.on(Event::class) { event ->
            if (event is PlayerEvent.TimeChanged) return@on
            // A data class event shows its fields, another only its name.
            val details = event.toString().takeIf { it.startsWith(event.javaClass.simpleName + "(") }?.substringAfter('(')
            println("${clock()}  ${event.javaClass.name.substringAfterLast('.').replace('$', '.')}${details?.let { "($it" } ?: ""}")
        }
        controller.start().resume().visible()

        val seconds = System.getProperty("seconds", "5").toInt()
        for (step in 1..seconds * 10) {
            // Loads run on a background thread in real time; playback moves with the looper clock.
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(100))
            if (step % 10 == 0) {
                println(
                    "${clock()}  state: time ${player.currentTime} s of ${player.duration} s, " +
                        "playing ${player.isPlaying}, paused ${player.isPaused}, stalled ${player.isStalled}",
                )
            }
        }
        controller.pause().stop().destroy()
        println("MainActivity destroyed")
    }
}

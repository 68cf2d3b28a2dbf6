/*
 * Exercises the player's VR API on a progressive 360 source. load360 serves a generated 60-second
 * MP4 header from a TestServer and loads it with the given VrConfig. Each test moves, sets or
 * rotates the viewing direction, then checks player.vr state and the captured events. count
 * tallies events by type. The player is created per test instance and is destroyed along with the
 * server in tearDown.
 */
package com.bitmovin.player.vr

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.bitmovin.player.api.Player
import com.bitmovin.player.api.event.Event
import com.bitmovin.player.api.event.PlayerEvent
import com.bitmovin.player.api.source.SourceConfig
import com.bitmovin.player.api.source.SourceType
import com.bitmovin.player.api.vr.VrConfig
import com.bitmovin.player.api.vr.VrContentType
import com.bitmovin.player.api.vr.VrViewingWindowConfig
import com.bitmovin.player.config.vr.Vector3
import com.bitmovin.player.config.vr.ViewingDirection
import com.bitmovin.player.test.Media
import com.bitmovin.player.test.TestServer
import com.bitmovin.player.test.advance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class VrTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Event>()
    private val player = Player.create(context).apply { on(Event::class) { events.add(it) } }

    @After
    fun tearDown() {
        player.destroy()
        server.close()
    }

    private inline fun <reified T : Event> count() = events.count { it is T }

    private fun load360(vrConfig: VrConfig) = player.load(
        SourceConfig(server.put("/360.mp4", Media.mp4(60)), SourceType.Progressive).apply { this.vrConfig = vrConfig },
    )

    @Test
    fun movingTheViewingDirectionReportsChangesPastTheThresholdOnly() {
        // Change events are rate-limited to one per 0.2 s and need a move of more than 5 degrees.
        load360(VrConfig(VrContentType.Single, startPosition = 90.0, viewingDirectionChangeEventInterval = 0.2, viewingDirectionChangeThreshold = 5.0))
        assertEquals(ViewingDirection(90.0, 0.0, 0.0), player.vr.viewingDirection)

        // A 2-degree move takes yaw from 90 to 92. That stays under the 5-degree threshold, so
        // even after 300 ms no event of either kind fires.
        player.vr.moveViewingDirection(Vector3(2.0, 0.0, 0.0))
        advance(300)
        assertEquals(92.0, player.vr.viewingDirection.yaw, 0.001)
        assertEquals(0, count<PlayerEvent.VrViewingDirectionChange>())
        assertEquals(0, count<PlayerEvent.VrViewingDirectionChanged>())

        // This move brings yaw to 96, 6 degrees from the start of 90. It passes the threshold, so
        // one Change event fires at once, without advancing the clock.
        player.vr.moveViewingDirection(Vector3(4.0, 1.0, 0.0))
        assertEquals(1, count<PlayerEvent.VrViewingDirectionChange>())
        // A further move within the 0.2 s interval is held back; it is only reported after the
        // clock advances.
        player.vr.moveViewingDirection(Vector3(6.0, 0.0, 0.0))
        assertEquals(1, count<PlayerEvent.VrViewingDirectionChange>())
        advance(300)
        // After 300 ms, more than the interval, the held move is reported as a second Change. Only
        // then does the single Changed event appear.
        assertEquals(2, count<PlayerEvent.VrViewingDirectionChange>())
        assertEquals(1, count<PlayerEvent.VrViewingDirectionChanged>())
    }

    @Test
    fun aDirectionOutsideTheViewingWindowIsHeldAtItsEdgeAndAFullCircleWraps() {
        // The viewing window allows yaw -60..60 and pitch -30..30.
        load360(VrConfig(VrContentType.Single, viewingWindow = VrViewingWindowConfig(-60.0, 60.0, -30.0, 30.0)))
        player.vr.viewingDirection = ViewingDirection(100.0, -50.0, 0.0)
        // The requested yaw 100 and pitch -50 are each clamped to the nearest edge, giving (60,
        // -30).
        assertEquals(ViewingDirection(60.0, -30.0, 0.0), player.vr.viewingDirection)

        // Loading a new source replaces the VR config. A start of 350 plus 20 degrees is 370,
        // which wraps to yaw 10.
        load360(VrConfig(VrContentType.Single, startPosition = 350.0))
        player.vr.moveViewingDirection(Vector3(20.0, 0.0, 0.0))
        assertEquals(10.0, player.vr.viewingDirection.yaw, 0.001)
    }

    @Test
    fun stereoChangesAreReported() {
        load360(VrConfig(VrContentType.SideBySide))
        player.vr.setStereo(true)
        player.vr.setStereo(true)
        player.vr.setStereo(false)
        // Setting stereo to true twice gives one event, so a repeated value is not reported again;
        // the list is [true, false].
        assertEquals(listOf(true, false), events.filterIsInstance<PlayerEvent.VrStereoChanged>().map { it.isStereo })
    }

    @Test
    fun theGyroscopeTurnsTheViewWhileEnabledOnly() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A rotation-vector sensor is registered with the shadow sensor manager, so the player's
        // gyroscope listener gets its events.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensorManager).addSensor(sensor)
        // Builds a rotation about the z axis as a unit quaternion (0, 0, sin(θ/2), cos(θ/2)), in
        // the x, y, z, w order of rotation-vector values.
        fun rotate(degrees: Double) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(0)
                .setValues(floatArrayOf(0f, 0f, sin(Math.toRadians(degrees) / 2).toFloat(), cos(Math.toRadians(degrees) / 2).toFloat()))
                .build(),
        )
        load360(VrConfig(VrContentType.Single, startPosition = 180.0))

        player.vr.isGyroscopeEnabled = true
        rotate(0.0)
        rotate(30.0)
        // Readings at 0 and then 30 degrees move yaw from the start of 180 to 150, so the device
        // turn is subtracted from yaw.
        assertEquals(150.0, player.vr.viewingDirection.yaw, 0.01)

        player.vr.isGyroscopeEnabled = false
        rotate(60.0)
        // With the gyroscope disabled, a 60-degree reading leaves yaw at 150.
        assertEquals(150.0, player.vr.viewingDirection.yaw, 0.01)
    }
}

package com.bitmovin.player.vr.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.bitmovin.player.config.vr.Vector3

/**
 * Turns the device's rotation (its rotation vector sensor) into turns of the viewing direction
 * while enabled. A device without that sensor cannot enable it.
 */
class GyroscopicOrientationProvider(context: Context) : OrientationProvider, SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    override var listener: ((Vector3) -> Unit)? = null

    override var isEnabled: Boolean = false
        private set

    /** Azimuth, pitch and roll of the last reading, in degrees. */
    private var last: DoubleArray? = null

    override fun enable() {
        if (isEnabled) return
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        isEnabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun disable() {
        if (!isEnabled) return
        sensorManager?.unregisterListener(this)
        isEnabled = false
        last = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3)).map { Math.toDegrees(it.toDouble()) }
        val previous = last
        last = orientation.toDoubleArray()
        if (previous != null) {
            // The azimuth wraps at ±180°; the turn is the short way round.
            val yaw = ((orientation[0] - previous[0] + 540) % 360) - 180
            listener?.invoke(Vector3(yaw, orientation[1] - previous[1], orientation[2] - previous[2]))
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

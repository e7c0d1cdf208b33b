/*
 * Passes game rotation vector readings into engine.rotationSum. Other sensor types and accuracy
 * changes are ignored.
 */
package com.miletia.indigo

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class RotationSensorListener(private val engine: WatchFace.Engine) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            // values[0] is a rotation-vector component in -1..1, so adding 1 keeps rotationSum in
            // 0..2. For example, 0.25 becomes 1.25.
            engine.rotationSum = event.values[0] + 1f
        }
    }

    override fun onAccuracyChanged(p0: Sensor?, p1: Int) {
    }
}

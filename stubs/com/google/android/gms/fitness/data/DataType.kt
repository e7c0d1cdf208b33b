// Stand-in for Google Fit's DataType: a kind of fitness data, here tied to the device sensor that
// records it.
package com.google.android.gms.fitness.data

import android.hardware.Sensor

class DataType private constructor(val name: String, internal val sensorType: Int) {
    companion object {
        @JvmField val TYPE_STEP_COUNT_CUMULATIVE = DataType("com.google.step_count.cumulative", Sensor.TYPE_STEP_COUNTER)
        @JvmField val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", Sensor.TYPE_STEP_COUNTER)
        @JvmField val TYPE_HEART_RATE_BPM = DataType("com.google.heart_rate.bpm", Sensor.TYPE_HEART_RATE)
    }
}

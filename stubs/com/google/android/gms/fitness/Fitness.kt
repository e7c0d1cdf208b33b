// Stand-in for Google Fit (Fitness, RecordingClient, HistoryClient): the fitness store, done in
// small on the device. subscribe records a data type from the device's own sensor into one history
// of the application (it outlives any service; it is kept in memory only); readDailyTotal answers
// today's total from it. Answers arrive later on the main looper.
package com.google.android.gms.fitness

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Calendar

object Fitness {
    @JvmField val HISTORY_API = Api("Fitness.HISTORY_API")
    @JvmField val SCOPE_ACTIVITY_READ = Scope("https://www.googleapis.com/auth/fitness.activity.read")

    @JvmStatic
    fun getRecordingClient(context: Context, account: GoogleSignInAccount) = RecordingClient(context)

    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount) = HistoryClient(context)
}

class RecordingClient internal constructor(private val context: Context) {
    /** Starts recording [dataType] from the device's sensor; subscribing again changes nothing. */
    fun subscribe(dataType: DataType): Task<Void?> {
        FitHistory.record(context, dataType.sensorType)
        return later { null }
    }
}

class HistoryClient internal constructor(private val context: Context) {
    /**
     * Today's total since local midnight: steps in FIELD_STEPS for the step types, the mean bpm in
     * FIELD_AVERAGE for heart rate; an empty DataSet when nothing was recorded today.
     */
    fun readDailyTotal(dataType: DataType): Task<DataSet> {
        FitHistory.use(context)
        return later { FitHistory.dailyTotal(dataType) }
    }
}

private fun <T> later(answer: () -> T): Task<T> {
    val source = TaskCompletionSource<T>()
    Handler(Looper.getMainLooper()).post { source.setResult(answer()) }
    return source.task
}

/** The history of the application: timed readings of each recorded sensor type. */
private object FitHistory : SensorEventListener {
    private class Reading(val time: Long, val value: Float)

    private var app: Context? = null
    private val readings = HashMap<Int, MutableList<Reading>>()

    /** Starts a fresh history when the application changes (one per process on a device). */
    fun use(context: Context) {
        val application = context.applicationContext ?: context
        if (application !== app) {
            app = application
            readings.clear()
        }
    }

    fun record(context: Context, sensorType: Int) {
        use(context)
        if (readings.containsKey(sensorType)) return
        val sensorManager = app!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager? ?: return
        val sensor = sensorManager.getDefaultSensor(sensorType) ?: return
        if (sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            readings[sensorType] = ArrayList()
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val type = event.sensor?.type ?: return
        if (event.values.isEmpty()) return
        readings[type]?.add(Reading(System.currentTimeMillis(), event.values[0]))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    fun dailyTotal(dataType: DataType): DataSet {
        val all = readings[dataType.sensorType].orEmpty()
        val midnight = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val today = all.filter { it.time >= midnight }
        if (today.isEmpty()) return DataSet(emptyList())
        val point = if (dataType.sensorType == Sensor.TYPE_STEP_COUNTER) {
            // The step counter counts since boot: today's steps are its growth since midnight.
            val base = all.lastOrNull { it.time < midnight } ?: today.first()
            val steps = (today.last().value - base.value).toInt().coerceAtLeast(0)
            DataPoint(mapOf(Field.FIELD_STEPS to Value(steps)))
        } else {
            DataPoint(mapOf(Field.FIELD_AVERAGE to Value(today.map { it.value }.average().toFloat())))
        }
        return DataSet(listOf(point))
    }
}

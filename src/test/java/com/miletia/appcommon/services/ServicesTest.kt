/*
 * Robolectric tests of the phone-side alarm and services, run with a WatchFace engine created and
 * made visible in the same process, so its "/meal" handling writes received values into the
 * WearPreferences the tests read. Before each test, connected GoogleApiClients left by earlier
 * tests are dropped and a sticky battery broadcast of level 55 is sent. Assertions come after
 * idling the main looper, which delivers the messages and their handling.
 */
package com.miletia.appcommon.services

import android.app.AlarmManager
import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Looper
import com.google.android.gms.common.api.GoogleApiClient
import com.miletia.appcommon.BaseWatchApp
import com.miletia.common.utils.WearPreferences
import com.miletia.indigo.MainActivity
import com.miletia.indigo.WatchFace
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = WearPreferences.newInstance(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun started() = shadowOf(app).nextStartedService
    /**
     * Creates the service, then runs the main looper so work posted during onCreate finishes
     * before any assertion.
     */
    private fun <T : Service> run(c: Class<T>) = Robolectric.buildService(c, Intent(app, c)).create().get().also { idle() }

    @Before
    fun phoneAndWatch() {
        // connectedClients outlives a single test, so leftover clients are dropped before the face
        // connects.
        GoogleApiClient.connectedClients.toList().forEach { it.disconnect() }
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55))
        // The face must be created and made visible so it connects and adds its message listener;
        // idle lets onConnected run.
        val e = Robolectric.setupService(WatchFace::class.java).onCreateEngine()
        e.onCreate(e.surfaceHolder)
        e.onVisibilityChanged(true)
        idle()
    }

    /**
     * Every service alarm must repeat as RTC_WAKEUP every 30000 ms and target ServiceReceiver.
     */
    private fun assertServiceAlarm(a: ScheduledAlarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, a.type)
        assertEquals(30000L, a.interval)
        assertEquals(ServiceReceiver::class.java.name, shadowOf(a.operation).savedIntent.component!!.className)
    }

    @Test
    fun job7_bootAndResumeScheduleServiceReceiverEvery30s() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // single() also fails if boot scheduled more than one alarm.
        val boot = alarms.scheduledAlarms.single()
        assertServiceAlarm(boot)
        // The boot alarm is cancelled so the next single() proves that MainActivity schedules its
        // own.
        app.getSystemService(AlarmManager::class.java).cancel(boot.operation)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertServiceAlarm(alarms.scheduledAlarms.single())
    }

    @Test
    fun job8_alarmSendsPhoneBatteryToWatch() {
        // Pro is set first so the later assertion shows the message kept it true instead of the
        // face resetting it.
        prefs.isProVersion = true
        BaseWatchApp.startServiceAlarm(app)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        val intent = started()
        assertEquals(BatteryService::class.java.name, intent.component!!.className)
        val s = Robolectric.buildService(BatteryService::class.java, intent).create().get()
        idle()
        // 55 is the sticky broadcast's level, sent without EXTRA_SCALE.
        assertEquals(55, prefs.phoneBatteryPercent)
        assertTrue("isPro not sent", prefs.isProVersion)
        assertNotNull(shadowOf(s).lastForegroundNotification)
        assertTrue(shadowOf(s).isStoppedBySelf)
        // With Fit off, no further service may be started after BatteryService.
        assertNull("Fit service started without Fit", started())
    }

    @Test
    fun job9_fitServiceSendsTodaysStepsAndBpm() {
        prefs.googleFitConnected = true
        prefs.isProVersion = true
        val sm = shadowOf(app.getSystemService(SensorManager::class.java))
        val steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        val heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE)
        sm.addSensor(steps)
        sm.addSensor(heart)
        // A message without readings carries steps and bpm of -1, which makes the face rewrite
        // isPro, so pro must survive this first run.
        run(GoogleFitService::class.java) // subscribes; nothing read yet
        assertTrue("a message without readings dropped pro", prefs.isProVersion)
        for ((s, v) in listOf(steps to 1000f, steps to 1250f, heart to 70f, heart to 75f))
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(floatArrayOf(v)).build())
        val svc = run(GoogleFitService::class.java)
        // 250 is 1250 − 1000, the counter's rise between its two readings; 72 matches the mean of
        // 70 and 75, which is 72.5, with the fraction dropped.
        assertEquals(250 to 72, prefs.stepCount to prefs.bpm)
        assertNotNull(shadowOf(svc).lastForegroundNotification)
        assertTrue(shadowOf(svc).isStoppedBySelf)
    }

    @Test
    fun fitServiceFollowsFitConnection() {
        // With Fit off the service stops itself without a foreground notification; once Fit is on,
        // a BatteryService run starts GoogleFitService.
        val off = run(GoogleFitService::class.java)
        assertTrue(shadowOf(off).isStoppedBySelf)
        assertNull(shadowOf(off).lastForegroundNotification)
        prefs.googleFitConnected = true
        run(BatteryService::class.java)
        assertEquals(GoogleFitService::class.java.name, started()?.component?.className)
    }
}

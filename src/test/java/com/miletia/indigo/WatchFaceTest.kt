/*
 * Drives the watch face engine under Robolectric the way the watch host would, and checks what it
 * draws, how it takes settings from the phone, how it fetches weather and how it schedules
 * redraws. Each test gets engines from start(), which records them so tearDown can destroy them,
 * clear the stations file property and restore the default time zone before the next test.
 * Settings are read and set through WearPreferences, and phone messages are PrefConfig objects
 * serialized by Gson. Frames are checked either as pixels of the engine's screen bitmap (native
 * graphics mode) or as the shadow canvas's record of drawn bitmaps and text.
 */
package com.miletia.indigo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSensor
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.Executor
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class WatchFaceTest {
    /**
     * Gives each test fresh files for the stations data, removed after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each read goes through a new WearPreferences instance and sees what the engine
     * last stored.
     */
    private val prefs get() = WearPreferences.newInstance(app)
    private val lm get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    /**
     * In weather() the station "Here" at 10.5,20.5 is far nearer to this place than "Far", so it
     * must be the one chosen.
     */
    private val here = Location("network").apply { latitude = 10.0; longitude = 20.0; time = 1 }
    /**
     * Every started engine, so tearDown destroys each one even when a test fails midway.
     */
    private val engines = ArrayList<WatchFace.Engine>()

    @After fun tearDown() {
        engines.forEach { it.onDestroy() }
        // Otherwise the stations path set by stations() would carry into the next test's weather
        // lookups.
        System.clearProperty("openweather.stations")
        // Null makes the JVM fall back to its own default zone, undoing the zones set in
        // faceReactions.
        TimeZone.setDefault(null)
    }

    /**
     * Calls onCreate and then onVisibilityChanged(true), the order a host uses, then runs the work
     * they posted to the main looper.
     */
    private fun start() = Robolectric.setupService(WatchFace::class.java).onCreateEngine().also {
        engines += it
        it.onCreate(it.surfaceHolder)
        it.onVisibilityChanged(true)
        looper.idle()
    }

    /**
     * Starts from an all-default PrefConfig, applies c, and delivers its JSON as if sent by node
     * "phone"; the path defaults to "/meal".
     */
    private fun send(e: WatchFace.Engine, path: String = "/meal", c: PrefConfig.() -> Unit) =
        e.onMessageReceived(MessageEvent(path, Gson().toJson(PrefConfig().apply(c)).toByteArray(), "phone"))

    /** One LEGACY frame: the bitmaps drawn (by resource) and each text as «text». */
    private fun draw(e: WatchFace.Engine): String {
        // The size matches the stub's 400-pixel square screen.
        val canvas = Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
        e.onDraw(canvas, Rect(0, 0, 400, 400))
        val s = shadowOf(canvas)
        // Drawn bitmaps appear in the description by resource name followed by a space, so checks
        // such as "/mutato_mp " match whole names; texts follow in the order they were drawn.
        return s.description + (0 until s.textHistoryCount).joinToString("") { "«" + s.getDrawnTextEvent(it).text + "»" }
    }

    /**
     * A null text deletes the new file, so the property names a missing file; any other text
     * becomes its contents.
     */
    private fun stations(text: String?) = System.setProperty("openweather.stations",
        tmp.newFile().apply { if (text == null) delete() else writeText(text) }.path)

    // Job 10: theme background, hour/minute/second hands at the drawn time; ambient: black, no second hand.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun faceDrawing() {
        val e = start()
        e.invalidate()
        val c = e.watchFace.mCalendar
        // Confirms the drawn time is the current one, so the angles below match the frame.
        assertTrue(abs(c.timeInMillis - System.currentTimeMillis()) < 5000)
        val sec = c.get(Calendar.SECOND)
        val min = c.get(Calendar.MINUTE) + sec / 60.0
        // Clockwise degrees from 12 o'clock, e.g. at 3:30:00 the hour hand is (3 + 0.5) × 30 =
        // 105°, the minute hand 30 × 6 = 180° and the second hand 0°.
        val hands = listOf((c.get(Calendar.HOUR) + min / 60) * 30, min * 6, (sec + c.get(Calendar.MILLISECOND) / 1000.0) * 6)
        // Maps an angle and radius to a pixel around the centre (200,200), e.g. 90° at radius 50
        // is (250,200).
        fun px(deg: Double, r: Int) = e.screen.getPixel((200 + r * sin(Math.toRadians(deg))).roundToInt(),
            (200 - r * cos(Math.toRadians(deg))).roundToInt())
        // (a − hand + 540) % 360 − 180 is the signed gap in −180..180, e.g. a = 0 and a hand at
        // 350° give 10, too close. Each hand rules out at most two of the eight 45° directions, so
        // at least two remain and first() cannot throw.
        val free = (0 until 360 step 45).first { a -> hands.all { abs((a - it + 540) % 360 - 180) > 30 } }.toDouble()
        val tips = listOf(70, 150, 178) // inside the hour, minute and second hand only
        val bg = 0xFF2E2A6B.toInt()
        assertEquals(bg, px(free, 50))
        hands.zip(tips).forEach { (a, r) -> assertNotEquals("hand at $a°", bg, px(a, r)) }
        e.onAmbientModeChanged(true)
        assertEquals(Color.BLACK, px(free, 50))
        assertTrue(px(hands[0], 40) !in setOf(Color.BLACK, 0xFF90CAF9.toInt())) // ambient hour art, not the interactive one
        assertNotEquals(Color.BLACK, px(hands[1], 150))
        assertEquals(Color.BLACK, px(hands[2], 178))
    }

    // Job 11: a "/meal" message from the phone over the Wearable link lands in WearPreferences and redraws.
    @Test fun settingsFromPhone() {
        val e = start()
        // A second connected client plays the phone on the in-process watch link, so the message
        // reaches the engine as a real node's would.
        val phone = GoogleApiClient.Builder(app).addApi(Wearable.API).build().apply { connect() }
        val json = Gson().toJson(PrefConfig().apply {
            updateSettings = true; theme = 1; widget = "step"; useRed = true; seconds = 2; showDate = false
            useCelsius = false; weatherRefresh = 60000; isConnectedFit = true; phoneBattery = 55; isPro = true
        }).toByteArray()
        Wearable.NodeApi.getConnectedNodes(phone).setResultCallback { r ->
            r.nodes.forEach { Wearable.MessageApi.sendMessage(phone, it.id, "/meal", json) }
        }
        // Runs the connection callbacks, the node query and the message delivery in order.
        looper.idle()
        phone.disconnect()
        with(prefs) {
            // Both showDate and useCelsius were sent false, so the expected list holds two false
            // values in those places.
            assertEquals(listOf<Any>(1, "step", true, 2, false, false, 60000L, true, 55, true), listOf<Any>(theme, homeWidget,
                useRedIcons, secondsIndicator, showDate, useCelsius, weatherRefreshTime, googleFitConnected, phoneBatteryPercent, isProVersion))
        }
        // Theme 1 must draw the theme2_bckr background, and after it the step widget with its red
        // icon.
        assertTrue(shadowOf(e.screen).description.substringAfter("theme2_bckr").contains("/red_white_stepcount "))
    }

    // Job 12: last known location -> nearest station's weather and forecast -> temperature in °C or °F.
    @Test fun weather() {
        // "Far" has an unreadable forecast column, so its forecast is empty. "Here" is 300.15 K,
        // which is 27 °C.
        stations("# test\nFar,-40,-120,250,x\nHere,10.5,20.5,300.15,2030-01-01:290:301;2030-01-02:291:302\n")
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here)
        val e = start()
        assertEquals("Here", e.watchFace.mCurrentWeatherInfo!!.cityName)
        assertEquals(listOf("2030-01-01", "2030-01-02"), e.watchFace.mDailyWeatherInfo!!.map { it.date })
        assertTrue(draw(e).contains("«27°C»"))
        prefs.useCelsius = false
        // 27 °C × 9/5 + 32 = 80.6, shown rounded as 81; the new preference takes effect on the
        // next frame without any message.
        assertTrue(draw(e).contains("«81°F»"))
    }

    // Job 13: date, watch battery and the digital clock widget; hidden when switched off.
    @Test fun faceDetails() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80))
        val e = start()
        prefs.homeWidget = "digi"
        var d = draw(e)
        val c = e.watchFace.mCalendar
        // Reads the calendar at each call, so it matches the most recent frame, e.g. «9:05» on a
        // 24-hour clock.
        val clock = { String.format("«%d:%02d»", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) }
        assertTrue(d, d.contains("«${c.get(Calendar.DAY_OF_MONTH)}»") && d.contains("/indigo_watch ") && d.contains("«80%»") && d.contains(clock()))
        prefs.showDate = false
        prefs.showBattery = false
        d = draw(e)
        // With the date and battery off, the clock must be the only text drawn.
        assertEquals(d, clock(), d.substring(d.indexOf("«")))
        assertTrue(d, !d.contains("indigo_watch"))
    }

    // Job 14: palette hand colours, time zone change, rotation sensor while visible with useReflection.
    @Test fun faceReactions() {
        // Runs AsyncTask work inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        val sm = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without this sensor the engine would have no rotation sensor to register with.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR))
        val e = start()
        assertEquals(listOf(0xFFE0E0E0.toInt(), 0xFFFF5722.toInt(), Color.TRANSPARENT),
            listOf(e.mWatchHandColor, e.mWatchHandHighlightColor, e.mWatchHandShadowColor))
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        looper.idle()
        assertEquals("Asia/Tokyo", e.watchFace.mCalendar.timeZone.id)
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sm.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)).setValues(floatArrayOf(0.25f, 0f, 0f, 0f)).build())
        assertEquals(1.25f, e.rotationSum)
        e.onVisibilityChanged(false)
        prefs.useReflection = false
        // No time zone broadcast is sent for Paris, so the engine must pick up the new zone when
        // it becomes visible again.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        e.onVisibilityChanged(true)
        // With useReflection off, becoming visible again must leave no sensor listener registered.
        assertTrue(shadowOf(sm).listeners.isEmpty())
        assertEquals("Europe/Paris", e.watchFace.mCalendar.timeZone.id)
    }

    // Settings only with updateSettings, -1 readings kept out, isPro only without steps/bpm, other paths ignored.
    @Test fun messageRules() {
        val e = start()
        send(e) { updateSettings = true; phoneBattery = 40; isPro = true }
        // Carries no updateSettings flag, yet its bpm reading is still expected to be stored.
        send(e) { bpm = 60 }
        // Sent on a path other than "/meal", so it must change nothing.
        send(e, "/other") { updateSettings = true; theme = 1; isPro = false }
        e.onMessageReceived(null)
        // Theme and widget are ignored without updateSettings; steps is stored, and isPro is
        // ignored because the message also carries steps.
        send(e) { theme = 1; widget = "bpm"; steps = 10; isPro = false }
        val state = { with(prefs) { listOf<Any>(theme, homeWidget, phoneBatteryPercent, stepCount, bpm, isProVersion) } }
        assertEquals(listOf<Any>(0, "battery_wear", 40, 10, 60, true), state())
        // A default config carries no steps or bpm reading, so its isPro false is applied while 10
        // and 60 stay.
        send(e) {}
        assertEquals(listOf<Any>(0, "battery_wear", 40, 10, 60, false), state())
    }

    // Seconds modes: smooth redraws every 10 ms, normal every 1000 ms, none not at all; no timer when ambient or hidden.
    @Test fun secondsModesDriveTheTimer() {
        val e = start()
        fun next(): Long { // delay of the next redraw after posted work ran, -1 for none
            looper.idle()
            // A zero time means nothing is scheduled; otherwise subtracting the current uptime
            // turns the absolute time into a delay.
            return looper.nextScheduledTaskTime.toMillis().let { if (it == 0L) -1 else it - SystemClock.uptimeMillis() }
        }
        // Mode 2 comes between the others, so it must cancel a pending 10 ms redraw, and mode 1
        // must then start a new timer.
        for ((mode, delay) in listOf(0 to 10L, 2 to -1L, 1 to 1000L)) {
            send(e) { updateSettings = true; seconds = mode }
            assertEquals("mode $mode", delay, next())
            // The second hand art is drawn in every mode except 2.
            assertEquals(mode != 2, draw(e).contains("/mutato_mp "))
        }
        e.onAmbientModeChanged(true)
        assertEquals(-1L, next())
        e.onAmbientModeChanged(false)
        assertEquals(1000L, next())
        e.onVisibilityChanged(false)
        assertEquals(-1L, next())
    }

    // Hour hand art by quarter of the dial, with its boundaries.
    @Test fun hourHandQuarters() {
        val e = start()
        val (h, h3, h6, h9) = listOf(R.raw.mutato_kicsi, R.raw.mutato_kicsi_3, R.raw.mutato_kicsi_6, R.raw.mutato_kicsi_9)
        // Each edge is checked on both sides: [315°, 45°) takes the plain art, [45°, 135°) _3,
        // [135°, 225°) _6 and [225°, 315°) _9.
        mapOf(0f to h, 30f to h, 44.9f to h, 45f to h3, 90f to h3, 134.9f to h3, 135f to h6, 180f to h6,
            224.9f to h6, 225f to h9, 270f to h9, 314.9f to h9, 315f to h, 359.9f to h)
            .forEach { (angle, art) -> assertEquals("$angle°", art, e.hourHandRsc(angle)) }
    }

    // Home widget kinds with plain or red icons; the phone battery widget without a reading shows no connection.
    @Test fun widgetIcons() {
        val e = start()
        // With the separate battery reading switched off, «80%» in the last row can only come from
        // the widget.
        prefs.run { stepCount = 4321; bpm = 72; wearBatteryPercent = 80; showBattery = false }
        for ((w, battery, red, icon, text) in listOf(
            Row("battery_phone", -1, true, "indigo_no_connection", "«»"), Row("battery_phone", 55, false, "indigo_mobile", "«55%»"),
            Row("battery_phone", 55, true, "red_white_mobile", "«55%»"), Row("step", 55, false, "indigo_stepcount", "«4321»"),
            Row("step", 55, true, "red_white_stepcount", "«4321»"), Row("bpm", 55, false, "indigo_heartrate", "«72»"),
            Row("bpm", 55, true, "red_white_heartrate", "«72»"), Row("battery_wear", 55, true, "red_white_watch", "«80%»"))) {
            prefs.run { homeWidget = w; phoneBatteryPercent = battery; useRedIcons = red }
            val d = draw(e)
            // The last check ties red art to the icon, e.g. in the first row red icons are on, yet
            // no-connection art is expected, and no red_white art may appear anywhere in the
            // frame.
            assertTrue(d, d.contains("/$icon ") && d.contains(text) && d.contains("red_white") == icon.startsWith("red"))
        }
    }

    /**
     * One case of widgetIcons, destructured by field order.
     */
    private data class Row(val w: String, val battery: Int, val red: Boolean, val icon: String, val text: String)

    // Weather needs a station (missing or empty file: none), a fresh fix when no location is known, and the refresh limit.
    @Test fun weatherStationsAndRefreshLimit() {
        /**
         * An empty file gives the weather stub no station, and the deleted file below gives it no
         * file; neither failure may store any weather.
         */
        stations("")
        val e = start()
        val face = e.watchFace
        e.getWeatherByLocation(here)
        looper.idle()
        stations(null)
        e.getWeatherByLocation(here)
        looper.idle()
        assertNull(face.mCurrentWeatherInfo)
        stations("A,10,20,280\n")
        /**
         * No last known location was set, so the engine must fetch weather for this fresh fix.
         */
        lm.simulateLocation(LocationManager.NETWORK_PROVIDER, here)
        looper.idle()
        assertEquals("A", face.mCurrentWeatherInfo?.cityName)
        stations("B,10,20,290\n")
        e.getWeatherByLocation(here)
        looper.idle()
        /**
         * "B" is not picked up because the refresh interval since "A" has not yet passed.
         */
        assertEquals("A", face.mCurrentWeatherInfo?.cityName)
        /**
         * A refresh time of 0 lifts the limit, so the next request replaces "A".
         */
        prefs.weatherRefreshTime = 0
        e.getWeatherByLocation(here)
        looper.idle()
        assertEquals("B", face.mCurrentWeatherInfo?.cityName)
    }
}

/*
 * Draws an analog watch face from theme bitmaps and keeps its inputs current while it runs. The
 * engine's onCreate reads WearPreferences, loads the theme and connects a GoogleApiClient;
 * onConnected then listens for "/meal" messages and may ask for the last location. Message fields
 * are stored in WearPreferences, which onDraw and drawDetails read on every frame, so a message
 * shows only after the invalidate it ends with. A main-looper Handler redraws every 10 ms or every
 * second while visible, interactive and showing a second hand; otherwise onTimeTick, which also
 * refreshes the watch battery, drives redraws.
 */
package com.miletia.indigo

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.graphics.Palette
import android.support.wearable.watchface.CanvasWatchFaceService
import android.util.Log
import android.view.SurfaceHolder
import com.ftoslab.openweatherretrieverz.CurrentWeatherCallback
import com.ftoslab.openweatherretrieverz.CurrentWeatherInfo
import com.ftoslab.openweatherretrieverz.DailyForecastInfo
import com.ftoslab.openweatherretrieverz.OpenWeatherRetrieverZ
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.miletia.common.utils.ThemeConfig
import com.miletia.common.utils.UtilHelper
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Updates rate in milliseconds for interactive mode. We update once a second since seconds are
 * displayed in interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Used instead of the one-second rate when hands sweep smoothly, giving about a hundred redraws a
 * second.
 */
private const val INTERACTIVE_UPDATE_RATE_MS_SMOOTH = 10

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Log tags; weather, sensor and general messages are kept apart for filtering.
 */
private const val TAGWEATHER = "flatweather"

private const val TAGSENSOR = "tagsensor"

private const val TAG = "flatwear"

/**
 * Width for hands/ticks
 */

private const val HOUR_STROKE_WIDTH = 7f
/**
 * Minute hand reuses the hour width, so changing HOUR_STROKE_WIDTH changes both.
 */
private const val MINUTE_STROKE_WIDTH = HOUR_STROKE_WIDTH

/**
 * Stroke width for the second hand's paint, thinner than the hour and minute paints.
 */
private const val SECOND_TICK_STROKE_WIDTH = 2f

/**
 * Clearance between hands/ticks and center point
 */
private const val CENTER_GAP_AND_CIRCLE_RADIUS = 74f

/**
 * Watch hand shadow radius
 */
private const val SHADOW_RADIUS = 6f

/**
 * The analog watch face: the theme's background, indicators and hands, the date, the watch battery,
 * the home widget and the current temperature; the settings come from the phone on "/meal".
 */
class WatchFace : CanvasWatchFaceService() {

    /**
     * Shared by every engine of this service; onDraw sets it to the current time before reading
     * any field, and onVisibilityChanged resets its time zone.
     */
    val mCalendar: Calendar = Calendar.getInstance()
    var mCurrentWeatherInfo: CurrentWeatherInfo? = null
    var mDailyWeatherInfo: List<DailyForecastInfo>? = null

    override fun onCreateEngine(): Engine = Engine()

    /**
     * Receives GoogleApiClient connection callbacks and Wearable messages itself; messages can
     * only arrive after onConnected, because the listener is added there.
     */
    inner class Engine : CanvasWatchFaceService.Engine(), GoogleApiClient.ConnectionCallbacks,
        MessageApi.MessageListener {

        // Used wherever a Context is needed, for example for WearPreferences, ThemeConfig and the
        // GoogleApiClient builder.
        val watchFace: WatchFace
            get() = this@WatchFace

        // Hand colours for interactive mode; updateWatchHandStyle copies them onto the paints, so
        // a change to these fields shows only after that method runs again.
        var mWatchHandColor = Color.WHITE
        var mWatchHandHighlightColor = Color.RED
        var mWatchHandShadowColor = Color.BLACK

        /**
         * First rotation-vector component plus one, set by RotationSensorListener; turns the
         * reflection.
         */
        var rotationSum = 0f

        // Assigned in onCreate; the redraw handler and every draw read it, so nothing may use the
        // engine before onCreate has run.
        private lateinit var wearPref: WearPreferences
        private lateinit var themeConfig: ThemeConfig
        // Theme id the loaded ThemeConfig was built from; onMessageReceived compares the stored
        // theme against it to decide whether to reload.
        private var themeId = 0
        // Decoded resource bitmaps keyed by resource id, filled lazily by bitmap() and emptied by
        // loadTheme.
        private val bitmaps = HashMap<Int, Bitmap>()
        private lateinit var googleApiClient: GoogleApiClient
        // Milliseconds of the last weather request, stamped before any answer arrives, so once
        // weather exists even a failed refresh waits out weatherRefreshTime before the next try.
        private var lastWeatherTime = 0L
        // Keeps registration and unregistration paired, because unregistering a receiver that
        // isn't registered throws IllegalArgumentException.
        private var receiversRegistered = false
        private val timeZoneReceiver = TimeZoneChangeReceiver(this)
        private val rotationListener = RotationSensorListener(this)

        private val mHourPaint = handPaint(HOUR_STROKE_WIDTH)
        private val mMinutePaint = handPaint(MINUTE_STROKE_WIDTH)
        private val mSecondPaint = handPaint(SECOND_TICK_STROKE_WIDTH)
        // Shared by the date, battery, widget and temperature text; drawDetails resets its size on
        // every frame.
        private val mTextPaint = handPaint(0f).apply { textAlign = Paint.Align.CENTER }
        // An alpha of 28 out of 255 gives a faint white arc for the reflection.
        private val mReflectionPaint = handPaint(0f).apply { color = Color.argb(28, 255, 255, 255) }

        /** Redraws and schedules the next redraw while the timer should run. */
        private val mUpdateTimeHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_UPDATE_TIME) {
                    invalidate()
                    // Reschedules only while shouldTimerBeRunning holds, so hiding the face or
                    // entering ambient ends the loop after one last redraw.
                    if (shouldTimerBeRunning()) {
                        // secondsIndicator 0 is the sweeping second hand, redrawn every 10 ms; any
                        // other value that keeps the timer running redraws every 1000 ms, and 2
                        // never reaches here because the timer is off for it.
                        val rate = if (wearPref.secondsIndicator == 0) INTERACTIVE_UPDATE_RATE_MS_SMOOTH else INTERACTIVE_UPDATE_RATE_MS
                        sendEmptyMessageDelayed(MSG_UPDATE_TIME, rate.toLong())
                    }
                }
            }
        }

        // Every hand and text paint starts anti-aliased with round caps; a width of 0 gives
        // hairline strokes for the text and reflection paints.
        private fun handPaint(width: Float) = Paint().apply {
            isAntiAlias = true
            strokeWidth = width
            strokeCap = Paint.Cap.ROUND
        }

        // wearPref is assigned first because loadTheme and every later step read it; connect()
        // comes last, so the asynchronous onConnected finds the theme and paints already set up.
        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            wearPref = WearPreferences.newInstance(watchFace)
            mTextPaint.typeface = ResourcesCompat.getFont(watchFace, R.font.montserrat_medium)
            loadTheme()
            updateWatchHandStyle()
            googleApiClient = GoogleApiClient.Builder(watchFace)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build()
            googleApiClient.connect()
        }

        private fun loadTheme() {
            themeId = wearPref.theme
            themeConfig = ThemeConfig(watchFace, themeId)
            bitmaps.clear()
            // Palette runs in the background and reports to HandPaletteListener, which is given
            // this engine; loadTheme returns before that result arrives.
            Palette.from(bitmap(themeConfig.bgRsc)).generate(HandPaletteListener(this))
        }

        // Decodes each resource once per theme; later calls with the same id return the cached
        // Bitmap until loadTheme clears the map.
        private fun bitmap(resId: Int) = bitmaps.getOrPut(resId) { BitmapFactory.decodeResource(resources, resId) }

        override fun onDestroy() {
            // Pending redraw messages are removed first so the handler cannot invalidate a
            // destroyed engine.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            unregisterReceivers()
            // The listener is removed while the client is still connected, before disconnect.
            Wearable.MessageApi.removeListener(googleApiClient, this)
            googleApiClient.disconnect()
            super.onDestroy()
        }

        override fun onConnected(bundle: Bundle?) {
            // Added only after the client connects, so "/meal" messages sent before this point
            // never reach the engine.
            Wearable.MessageApi.addListener(googleApiClient, this)
            // The last known location is requested only while OnConnectedCurrentInfoProperty
            // yields null; its result goes to LocationSuccessListener or LocationFailureListener,
            // both given this engine.
            if (OnConnectedCurrentInfoProperty(watchFace).get() == null) {
                LocationServices.getFusedLocationProviderClient(watchFace).lastLocation
                    .addOnSuccessListener(LocationSuccessListener(this))
                    .addOnFailureListener(LocationFailureListener(this))
            }
        }

        override fun onConnectionSuspended(cause: Int) {
        }

        /** Asks the platform for a fresh fix and fetches the weather for it. */
        fun requestLocation() {
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            try {
                // Asks NETWORK_PROVIDER for a single fix delivered on the main looper; a missing
                // permission (SecurityException) or an unknown provider (IllegalArgumentException)
                // are both RuntimeExceptions, so they are logged and no weather is fetched.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, { getWeatherByLocation(it) }, Looper.getMainLooper())
            } catch (e: RuntimeException) {
                Log.d(TAGWEATHER, "no location: $e")
            }
        }

        /** Fetches weather at most once per weatherRefreshTime, unless there is none yet. */
        fun getWeatherByLocation(location: Location) {
            val now = System.currentTimeMillis()
            // Returns early only when a value already exists and less than weatherRefreshTime has
            // passed, measured in milliseconds; with a refresh time of 1800000 and a fetch 600000
            // ms ago it skips, but with no value yet it always fetches.
            if (GetWeatherInfoCurrentInfoProperty(watchFace).get() != null && now - lastWeatherTime < wearPref.weatherRefreshTime) {
                return
            }
            // Stamped before the request, so a second call within the interval starts no duplicate
            // fetch once a value exists.
            lastWeatherTime = now
            val retriever = OpenWeatherRetrieverZ(PrefConfig.WEATHER_API_KEY)
            retriever.getCurrentWeatherInfoByCoordinates(location.latitude, location.longitude, object : CurrentWeatherCallback() {
                override fun onReceiveWeatherInfo(currentWeatherInfo: CurrentWeatherInfo) {
                    // The answer arrives through the callback after this method has returned;
                    // invalidate makes the next frame draw the new temperature.
                    GetWeatherInfoCurrentInfoProperty(watchFace).set(currentWeatherInfo)
                    invalidate()
                }

                override fun onFailure(error: String?) {
                    Log.d(TAGWEATHER, "failed current weather $error")
                }
            })
            // The daily forecast goes to WeatherByLocationCallback with this engine, requested
            // together with the current weather and under the same throttle.
            retriever.getDailyForecastInfoByCoordinates(location.latitude, location.longitude, WeatherByLocationCallback(this))
        }

        override fun onMessageReceived(messageEvent: MessageEvent?) {
            // Null events and any other path are ignored.
            if (messageEvent == null || messageEvent.path != "/meal") return
            // Kotlin's String(ByteArray) decodes the JSON body as UTF-8.
            val json = String(messageEvent.data)
            val config = Gson().fromJson(json, PrefConfig::class.java)
            Log.d(TAG, "message $json")
            // updateSettings marks a full settings message; without it every setting below keeps
            // its stored value, and only the readings and the pro flag that follow can change.
            if (config.updateSettings) {
                wearPref.secondsIndicator = config.seconds
                wearPref.theme = config.theme
                wearPref.homeWidget = config.widget
                wearPref.showDate = config.showDate
                wearPref.showBattery = config.showBattery
                wearPref.useCelsius = config.useCelsius
                wearPref.useMeter = config.useMeter
                wearPref.weatherRefreshTime = config.weatherRefresh
                wearPref.interestWeatherDetails = config.interestWeather
                wearPref.interestWeatherForecast = config.interestWeatherForecast
                wearPref.interestDateDetails = config.interestDate
                wearPref.interestBattery = config.interestBatteryInfo
                wearPref.interestSays = config.interestSays
                wearPref.useRedIcons = config.useRed
                wearPref.googleFitConnected = config.isConnectedFit
            }
            // -1 marks a reading the message doesn't carry, so the stored value is kept; for
            // example a battery-only message with steps -1 keeps the last step count.
            if (config.phoneBattery != -1) wearPref.phoneBatteryPercent = config.phoneBattery
            if (config.steps != -1) wearPref.stepCount = config.steps
            if (config.bpm != -1) wearPref.bpm = config.bpm
            // Only the phone's settings and battery messages carry pro; Fit readings don't.
            if (config.steps == -1 && config.bpm == -1) wearPref.isProVersion = config.isPro
            // Reloading clears the bitmap cache and decodes the new background, so it runs only
            // when the theme id actually changed.
            if (wearPref.theme != themeId) loadTheme()
            // secondsIndicator may have changed, which starts the redraw loop, stops it or changes
            // its rate.
            updateTimer()
            invalidate()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                registerReceivers()
                // Time-zone broadcasts are missed while unregistered, so the zone is read again
                // each time the face becomes visible.
                mCalendar.timeZone = TimeZone.getDefault()
                // The battery is read once here, then on each onTimeTick.
                readWatchBattery()
            } else {
                unregisterReceivers()
            }
            // Runs in both branches: becoming hidden stops the redraw loop, and becoming visible
            // may start it.
            updateTimer()
        }

        private fun registerReceivers() {
            if (receiversRegistered) return
            receiversRegistered = true
            registerReceiver(timeZoneReceiver, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
            // useReflection is read only here, so a change to it takes effect the next time the
            // face becomes visible.
            if (wearPref.useReflection) {
                val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
                // Without a game rotation vector sensor nothing is registered and rotationSum
                // keeps its current value.
                sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)?.let {
                    Log.d(TAGSENSOR, "rotation sensor on")
                    sensorManager.registerListener(rotationListener, it, SensorManager.SENSOR_DELAY_UI)
                }
            }
        }

        private fun unregisterReceivers() {
            if (!receiversRegistered) return
            receiversRegistered = false
            unregisterReceiver(timeZoneReceiver)
            (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(rotationListener)
        }

        private fun readWatchBattery() {
            // A null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
            // registering anything.
            val batteryStatus = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryStatus != null) {
                // EXTRA_LEVEL counts up to EXTRA_SCALE, as in the phone's BatteryService.
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Level as a percentage of scale: level 55 of 100 gives 55, level 2 of 4 gives 50,
                // and a missing level with the default scale gives -1.
                wearPref.wearBatteryPercent = (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale.toFloat()).toInt()
            }
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // Each tick refreshes the watch battery before redrawing.
            readWatchBattery()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            // The paints switch between shadowed theme colours and plain white, and the timer
            // stops or starts with the mode.
            updateWatchHandStyle()
            updateTimer()
            invalidate()
        }

        /** Puts the hand colours on the paints: shadowed when interactive, plain white in ambient. */
        fun updateWatchHandStyle() {
            val ambient = isInAmbientMode()
            // The second hand takes the highlight colour; the hour, minute and text paints take
            // the hand colour.
            for ((paint, color) in listOf(mHourPaint to mWatchHandColor, mMinutePaint to mWatchHandColor,
                mTextPaint to mWatchHandColor, mSecondPaint to mWatchHandHighlightColor)) {
                paint.color = if (ambient) Color.WHITE else color
                if (ambient) paint.clearShadowLayer() else paint.setShadowLayer(SHADOW_RADIUS, 0f, 0f, mWatchHandShadowColor)
            }
        }

        // secondsIndicator 2 draws no second hand, so the once-a-minute onTimeTick redraws are
        // enough.
        private fun shouldTimerBeRunning() = isVisible && !isInAmbientMode() && wearPref.secondsIndicator != 2

        private fun updateTimer() {
            // Any pending message is removed first, so calling this twice never leaves two redraw
            // loops running.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
        }

        /** The hour hand art for the quarter of the dial, around 12, 3, 6 or 9, that the hand stands in. */
        internal fun hourHandRsc(hourAngle: Float) = when (((hourAngle + 45f) % 360f / 90f).toInt()) {
            1 -> themeConfig.hour3Rsc
            2 -> themeConfig.hour6Rsc
            3 -> themeConfig.hour9Rsc
            else -> themeConfig.hourRsc
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // The time is read once per frame so all hands and the date agree.
            mCalendar.timeInMillis = System.currentTimeMillis()
            val ambient = isInAmbientMode()
            // Ambient uses a black fill and the theme's ambient indicator bitmap directly,
            // bypassing the bitmap cache.
            if (ambient) {
                canvas.drawColor(Color.BLACK)
                canvas.drawBitmap(themeConfig.ambientIndicator, null, bounds, null)
            } else {
                canvas.drawBitmap(bitmap(themeConfig.bgRsc), null, bounds, null)
                canvas.drawBitmap(bitmap(themeConfig.indicatorsRsc), null, bounds, null)
            }
            // Details are drawn before the hands, so the hands pass over them.
            drawDetails(canvas, bounds)

            val seconds = mCalendar.get(Calendar.SECOND)
            // Fractional minutes and hours move the hands between whole values: at 3:30:30,
            // minutes is 30.5 (183°) and hourAngle is (3 + 30.5 / 60) × 30 = 105.25°;
            // Calendar.HOUR runs 0–11, so 15:30:30 gives the same angles.
            val minutes = mCalendar.get(Calendar.MINUTE) + seconds / 60f
            val hourAngle = (mCalendar.get(Calendar.HOUR) + minutes / 60f) * 30f
            if (ambient) {
                drawHand(canvas, bounds, themeConfig.hourAmibentRsc, hourAngle, mHourPaint)
                drawHand(canvas, bounds, themeConfig.minAmibentRsc, minutes * 6f, mMinutePaint)
            } else {
                // Only interactive mode swaps the hour art per quarter of the dial; ambient always
                // uses its single art.
                drawHand(canvas, bounds, hourHandRsc(hourAngle), hourAngle, mHourPaint)
                drawHand(canvas, bounds, themeConfig.minRsc, minutes * 6f, mMinutePaint)
                // 0 sweeps using milliseconds, so 12 s 500 ms gives 75°; 1 jumps 6° per whole
                // second; any other value draws no second hand.
                when (wearPref.secondsIndicator) {
                    0 -> drawHand(canvas, bounds, themeConfig.secRsc, (seconds + mCalendar.get(Calendar.MILLISECOND) / 1000f) * 6f, mSecondPaint)
                    1 -> drawHand(canvas, bounds, themeConfig.secRsc, seconds * 6f, mSecondPaint)
                }
            }
            val origo = if (ambient) themeConfig.ambientOrigo else themeConfig.origo
            // The centre cap is drawn at its natural size, centred, over all the hands.
            canvas.drawBitmap(origo, bounds.exactCenterX() - origo.width / 2f, bounds.exactCenterY() - origo.height / 2f, null)

            if (wearPref.useReflection && !ambient) {
                canvas.save()
                // Rotation-vector components lie in -1 to 1, so rotationSum runs 0 to 2 and turns
                // the arc through 0–360°; 0.5 turns it 90° about the centre.
                canvas.rotate(rotationSum * 180f, bounds.exactCenterX(), bounds.exactCenterY())
                // Angles count clockwise from 3 o'clock, so 200° to 340° spans the upper part of
                // the dial; with useCenter false and the paint's default fill style, the segment
                // between the arc and its chord is painted.
                canvas.drawArc(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), 200f, 140f, false, mReflectionPaint)
                canvas.restore()
            }
        }

        // save and restore keep one hand's rotation from reaching the next draw; each hand bitmap
        // is stretched over the whole bounds and rotated about their centre.
        private fun drawHand(canvas: Canvas, bounds: Rect, resId: Int, angle: Float, paint: Paint) {
            canvas.save()
            canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY())
            canvas.drawBitmap(bitmap(resId), null, bounds, paint)
            canvas.restore()
        }

        private fun drawDetails(canvas: Canvas, bounds: Rect) {
            val cx = bounds.exactCenterX()
            val cy = bounds.exactCenterY()
            val w = bounds.width()
            // All placement scales with the width: on a 400 px face the text is 28 px, the date
            // and battery sit 120 px right and left of centre, the widget 100 px below it and the
            // temperature 88 px above it.
            mTextPaint.textSize = w * 0.07f
            val red = wearPref.useRedIcons
            if (wearPref.showDate) {
                // The baseline is lowered by a third of the text size so the digits sit roughly on
                // the horizontal centre line.
                canvas.drawText(mCalendar.get(Calendar.DAY_OF_MONTH).toString(), cx + w * 0.3f, cy + mTextPaint.textSize / 3, mTextPaint)
            }
            if (wearPref.showBattery) {
                drawItem(canvas, themeConfig.batteryWatchIcon, "${wearPref.wearBatteryPercent}%", cx - w * 0.3f, cy)
            }
            val widgetY = cy + w * 0.25f
            // A widget key that matches none of these branches draws nothing.
            when (wearPref.homeWidget) {
                PrefConfig.WidgetTypes.DIGI_CLOCK.key -> {
                    val hour = mCalendar.get(if (wearPref.isDigi24) Calendar.HOUR_OF_DAY else Calendar.HOUR)
                    // In 12-hour mode HOUR runs 0–11, so 0:05 is shown as 12:05; 24-hour mode
                    // keeps 0:05.
                    canvas.drawText(String.format("%d:%02d", if (hour == 0 && !wearPref.isDigi24) 12 else hour, mCalendar.get(Calendar.MINUTE)), cx, widgetY, mTextPaint)
                }
                PrefConfig.WidgetTypes.BATTERY_WEAR.key -> drawItem(canvas,
                    if (red) themeConfig.batteryWatchIconRed else themeConfig.batteryWatchIcon, "${wearPref.wearBatteryPercent}%", cx, widgetY)
                // -1 means no phone battery has been received, shown as the no-connection icon
                // with empty text.
                PrefConfig.WidgetTypes.BATTERY_PHONE.key -> if (wearPref.phoneBatteryPercent == -1) {
                    drawItem(canvas, themeConfig.noConnectionIcon, "", cx, widgetY)
                } else {
                    drawItem(canvas, if (red) themeConfig.batteryMobileIconRed else themeConfig.batteryMobileIcon, "${wearPref.phoneBatteryPercent}%", cx, widgetY)
                }
                PrefConfig.WidgetTypes.STEP_COUNT.key -> drawItem(canvas,
                    if (red) themeConfig.stepCountIconRed else themeConfig.stepCountIcon, "${wearPref.stepCount}", cx, widgetY)
                PrefConfig.WidgetTypes.HEART_RATE.key -> drawItem(canvas,
                    if (red) themeConfig.heartRateIconRed else themeConfig.heartRateIcon, "${wearPref.bpm}", cx, widgetY)
            }
            // No temperature is drawn until a weather value exists.
            val weather = DrawWeatherCurrentInfoProperty(watchFace).get() as CurrentWeatherInfo?
            if (weather != null) {
                // Temperatures arrive in Kelvin: 293.15 K becomes 20 °C or 68 °F, drawn as "20°C"
                // or "68°F".
                val temperature = if (wearPref.useCelsius) UtilHelper.convertKelvinToCelsius(weather.currentTemperature)
                else UtilHelper.convertKelvinToFahrenheit(weather.currentTemperature)
                canvas.drawText("${temperature.roundToInt()}°" + if (wearPref.useCelsius) "C" else "F", cx, cy - w * 0.22f, mTextPaint)
            }
        }

        /** An icon with its text below it, centred on x. */
        private fun drawItem(canvas: Canvas, icon: Bitmap, text: String, x: Float, y: Float) {
            // The icon's bottom edge sits on y and the text baseline one text size below it, so
            // callers pass the line between icon and text.
            canvas.drawBitmap(icon, x - icon.width / 2f, y - icon.height, null)
            canvas.drawText(text, x, y + mTextPaint.textSize, mTextPaint)
        }
    }
}

/*
 * PrefConfig holds a mutable snapshot of watch-face settings and the companion constants that back
 * it. Each field starts from a default constant, and each setting has a matching string key. Every
 * key is namespaced by NAME. WidgetTypes gives each home widget choice a short string key, and the
 * widget field stores that string rather than the enum.
 */
package com.miletia.share

class PrefConfig {

    /**
     * Code comparing widget against a type must use key, not the enum name: STEP_COUNT's key is
     * step, and HEART_RATE's is bpm.
     */
    enum class WidgetTypes(val key: String) {
        DIGI_CLOCK("digi"),
        BATTERY_WEAR("battery_wear"),
        BATTERY_PHONE("battery_phone"),
        STEP_COUNT("step"),
        HEART_RATE("bpm");

    }

    var seconds: Int = 0
    var theme: Int = 0
    /**
     * Holds a WidgetTypes key string, so it starts as battery_wear.
     */
    var widget: String = DEFAULT_KEY_HOME_WIDGET
    var showDate: Boolean = true
    var showBattery: Boolean = true
    var useCelsius: Boolean = true
    var useMeter: Boolean = true
    /**
     * Value is in milliseconds. The constant is an Int, so it is widened to Long here: 15 * 60 *
     * 1000 * 2 = 1,800,000.
     */
    var weatherRefresh: Long = DEFAULT_KEY_WEATHER_REFRESH_MS.toLong()
    /**
     * Minus one is the no-reading value, matching DEFAULT_KEY_PHONE_BATTERY. Steps and bpm use the
     * same value.
     */
    var phoneBattery: Int = -1
    var isConnectedFit: Boolean = false
    var interestWeather: Boolean = true
    var interestWeatherForecast: Boolean = true
    var interestDate: Boolean = true
    var interestBatteryInfo: Boolean = true

    var interestSays: Boolean = true
    var steps: Int = -1
    var bpm: Int = -1
    var isPro: Boolean = false
    var updateSettings: Boolean = false
    var useRed: Boolean = false

    companion object {
        val DEFAULT_KEY_USE_REFLECTION = true
        val DEFAULT_USE_CELSIUS = true
        val DEFAULT_KEY_USE_RED_ICONS = false
        val DEFAULT_KEY_SECONDS_INDICATOR = 0
        val DEFAULT_KEY_THEME = 0
        val THEME_INDEX_MAX = 5
        val DEFAULT_KEY_SHOW_DATE = true
        val DEFAULT_KEY_USE_METER = true
        /**
         * That is 30 minutes in milliseconds, 1,800,000, which fits easily in an Int.
         */
        val DEFAULT_KEY_WEATHER_REFRESH_MS = 15 * 60 * 1000 * 2 //(30 min)
        val DEFAULT_KEY_UNREAD_NOTI = -1
        val WEATHER_API_KEY = "YOUR_WEATHER_API_KEY"
        val DEFAULT_KEY_PRO_VERSION = false
        val DEFAULT_ENABLE_LOGO = true
        val DEFAULT_KEY_DIGI_24 = true
        /**
         * This is the key string battery_wear, the same value widget starts with.
         */
        val DEFAULT_KEY_HOME_WIDGET = WidgetTypes.BATTERY_WEAR.key
        val DEFAULT_KEY_WEAR_BATTERY = -1
        val DEFAULT_KEY_PHONE_BATTERY = -1
        val DEFAULT_KEY_STEP_COUNT = -1
        val DEFAULT_KEY_WEATHER_FORECAST = true
        val DEFAULT_KEY_BPM = -1
        val DEFAULT_GOOGLE_FIT_CONNECTED = false
        val DEFAULT_KEY_BATTERY_DETAILS = true
        val DEFAULT_KEY_WEATHER_DETAILS = true
        val DEFAULT_KEY_SAYS = true
        val DEFAULT_KEY_SHOW_BATTERY = true
        val DEFAULT_KEY_DATE_DETAILS = true


        val NEED_UPDATE_CHECK_SET_PRO = false

        /**
         * Every KEY_ constant below is built by string template as NAME, a dot and a suffix. For
         * example, KEY_THEME becomes indigo.KEY_THEME, so changing NAME changes all keys together.
         */
        val NAME = "indigo"
        val KEY_ENABLE_LOGO = "$NAME.KEY_ENABLE_LOGO_"
        val KEY_DIGI_24 = "$NAME.KEY_DIGI_24"
        val KEY_SECONDS_INDICATOR = "$NAME.KEY_SECONDS_INDICATOR"
        val KEY_THEME = "$NAME.KEY_THEME"
        val KEY_PHONE_BATTERY = "$NAME.KEY_PHONE_BATTERY"
        val KEY_UNREAD_NOTI = "$NAME.KEY_UNREAD_NOTI"
        val KEY_WEAR_BATTERY = "$NAME.KEY_WEAR_BATTERY"
        /**
         * The suffix is HOME_WIDGET2, not HOME_WIDGET. Keys are plain strings, so any change to a
         * suffix makes it a different key.
         */
        val KEY_HOME_WIDGET = "$NAME.KEY_HOME_WIDGET2"
        val KEY_USE_REFLECTION = "$NAME.KEY_USE_REFLECTION"
        val KEY_USE_CELSIUS = "$NAME.KEY_USE_CELSIUS"
        val KEY_USE_METER = "$NAME.KEY_USE_METER"
        val KEY_SHOW_DATE = "$NAME.KEY_SHOW_DATE"
        val KEY_USE_RED_ICONS = "$NAME.KEY_USE_RED_ICONS"
        val KEY_GOOGLE_FIT_CONNECTED = "$NAME.KEY_GOOGLE_FIT_CONNECTED"
        val KEY_WEATHER_REFRESH_MS = "$NAME.KEY_WEATHER_REFRESH_MS"
        val KEY_STEP_COUNT = "$NAME.KEY_STEP_COUNT"
        val KEY_BPM = "$NAME.KEY_BPM"
        val KEY_SHOW_BATTERY = "$NAME.KEY_SHOW_BATTERY"
        val KEY_WEATHER_DETAILS = "$NAME.KEY_WEATHER_DETAILS"
        val KEY_DATE_DETAILS = "$NAME.KEY_DATE_DETAILS"
        val KEY_BATTERY_DETAILS = "$NAME.KEY_BATTERY_DETAILS"
        val KEY_WEATHER_FORECAST = "$NAME.KEY_WEATHER_FORECAST"
        val KEY_SAYS = "$NAME.KEY_SAYS"
        /**
         * The property name and the string differ: the key ends in KEY_PRO_BILLING_VERSION.
         */
        val KEY_PRO_VERSION = "$NAME.KEY_PRO_BILLING_VERSION"

        // all widget types are offered regardless of the fit connection state
        fun validValues(isFitConnected: Boolean): ArrayList<WidgetTypes> {
            // A new list is built on each call, in enum declaration order.
            var values: ArrayList<WidgetTypes> = ArrayList()
            values.add(WidgetTypes.DIGI_CLOCK)
            values.add(WidgetTypes.BATTERY_WEAR)
            values.add(WidgetTypes.BATTERY_PHONE)
            values.add(WidgetTypes.STEP_COUNT)
            values.add(WidgetTypes.HEART_RATE)

            return values
        }


    }
}

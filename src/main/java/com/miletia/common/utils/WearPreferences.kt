/*
 * Wraps one SharedPreferences file as typed properties for the watch face's settings and cached
 * readings. Each getter reads its key and falls back to a PrefConfig default when the key is
 * absent. Each setter opens its own editor, writes one value and calls apply(), so the new value
 * is visible in memory at once while the disk write happens in the background and reports no
 * failure. Writes to several properties are separate edits, not one atomic change, and no setter
 * checks ranges, so values are stored as given.
 */
package com.miletia.common.utils

import android.content.Context
import android.content.SharedPreferences

import com.miletia.share.PrefConfig

/**
 * Holds no state beyond the wrapped preferences, so several instances over the same file see each
 * other's writes.
 */
class WearPreferences(private val preferences: SharedPreferences) {
    companion object {
        fun newInstance(context: Context): WearPreferences {
            // MODE_PRIVATE keeps the file to this app, and within one process the framework
            // returns the same SharedPreferences object for a given name, so repeated newInstance
            // calls share one cache.
            val sharedPreferences = context.getSharedPreferences(PrefConfig.NAME, Context.MODE_PRIVATE)
            return WearPreferences(sharedPreferences)
        }
    }

    /**
     * Reading a key that was stored with another type makes the typed getter throw
     * ClassCastException, so each key must keep the type used here.
     */
    var showLogo: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_ENABLE_LOGO, PrefConfig.DEFAULT_ENABLE_LOGO)
        set(value) {
            // apply() updates the in-memory map before returning, so an immediate read of showLogo
            // sees the new value while the file write is still pending.
            preferences.edit().putBoolean(PrefConfig.KEY_ENABLE_LOGO, value).apply()
        }

    var isDigi24: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_DIGI_24, PrefConfig.DEFAULT_KEY_DIGI_24)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_DIGI_24, value).apply()
        }

    /**
     * Stored as a raw Int with no bounds check, so setting 7 reads back 7 whatever values callers
     * handle.
     */
    var secondsIndicator: Int
        get() = preferences.getInt(PrefConfig.KEY_SECONDS_INDICATOR, PrefConfig.DEFAULT_KEY_SECONDS_INDICATOR)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_SECONDS_INDICATOR, value).apply()
        }

    var theme: Int
        get() = preferences.getInt(PrefConfig.KEY_THEME, PrefConfig.DEFAULT_KEY_THEME)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_THEME, value).apply()
        }

    /**
     * Battery percentages are not clamped: a setter given 150 or -1 stores that number, and the
     * getter returns it unchanged.
     */
    var phoneBatteryPercent: Int
        get() = preferences.getInt(PrefConfig.KEY_PHONE_BATTERY, PrefConfig.DEFAULT_KEY_PHONE_BATTERY)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_PHONE_BATTERY, value).apply()
        }

    var unreadNotification: Int
        get() = preferences.getInt(PrefConfig.KEY_UNREAD_NOTI, PrefConfig.DEFAULT_KEY_UNREAD_NOTI)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_UNREAD_NOTI, value).apply()
        }

    var wearBatteryPercent: Int
        get() = preferences.getInt(PrefConfig.KEY_WEAR_BATTERY, PrefConfig.DEFAULT_KEY_WEAR_BATTERY)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_WEAR_BATTERY, value).apply()
        }

    /**
     * getString is declared to return String?; a null falls back to the PrefConfig default.
     */
    var homeWidget: String
        get() = preferences.getString(PrefConfig.KEY_HOME_WIDGET, PrefConfig.DEFAULT_KEY_HOME_WIDGET) ?: PrefConfig.DEFAULT_KEY_HOME_WIDGET
        set(value) {
            preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET, value).apply()
        }

    /**
     * getLong needs a Long default, so the PrefConfig value is converted with toLong(); a stored
     * Long is returned as is.
     */
    var weatherRefreshTime: Long
        get() = preferences.getLong(PrefConfig.KEY_WEATHER_REFRESH_MS, PrefConfig.DEFAULT_KEY_WEATHER_REFRESH_MS.toLong())
        set(value) {
            preferences.edit().putLong(PrefConfig.KEY_WEATHER_REFRESH_MS, value).apply()
        }

    var useCelsius: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_CELSIUS, PrefConfig.DEFAULT_USE_CELSIUS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_CELSIUS, value).apply()
        }

    var showDate: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SHOW_DATE, PrefConfig.DEFAULT_KEY_SHOW_DATE)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_SHOW_DATE, value).apply()
        }

    var useRedIcons: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_RED_ICONS, PrefConfig.DEFAULT_KEY_USE_RED_ICONS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_RED_ICONS, value).apply()
        }

    var useReflection: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_REFLECTION, PrefConfig.DEFAULT_KEY_USE_REFLECTION)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_REFLECTION, value).apply()
        }

    var googleFitConnected: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, PrefConfig.DEFAULT_GOOGLE_FIT_CONNECTED)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, value).apply()
        }

    /**
     * Step count and heart rate are plain cached ints, so a reader cannot tell a stored value
     * equal to the default from one never written.
     */
    var stepCount: Int
        get() = preferences.getInt(PrefConfig.KEY_STEP_COUNT, PrefConfig.DEFAULT_KEY_STEP_COUNT)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_STEP_COUNT, value).apply()
        }

    var bpm: Int
        get() = preferences.getInt(PrefConfig.KEY_BPM, PrefConfig.DEFAULT_KEY_BPM)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_BPM, value).apply()
        }

    var useMeter: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_METER, PrefConfig.DEFAULT_KEY_USE_METER)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_METER, value).apply()
        }

    var showBattery: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SHOW_BATTERY, PrefConfig.DEFAULT_KEY_SHOW_BATTERY)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_SHOW_BATTERY, value).apply()
        }

    var interestWeatherDetails: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_WEATHER_DETAILS, PrefConfig.DEFAULT_KEY_WEATHER_DETAILS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_WEATHER_DETAILS, value).apply()
        }

    var interestDateDetails: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_DATE_DETAILS, PrefConfig.DEFAULT_KEY_DATE_DETAILS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_DATE_DETAILS, value).apply()
        }

    var interestBattery: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_BATTERY_DETAILS, PrefConfig.DEFAULT_KEY_BATTERY_DETAILS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_BATTERY_DETAILS, value).apply()
        }

    var interestWeatherForecast: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_WEATHER_FORECAST, PrefConfig.DEFAULT_KEY_WEATHER_FORECAST)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_WEATHER_FORECAST, value).apply()
        }

    var interestSays: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SAYS, PrefConfig.DEFAULT_KEY_SAYS)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_SAYS, value).apply()
        }

    var isProVersion: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_PRO_VERSION, PrefConfig.DEFAULT_KEY_PRO_VERSION)
        set(value) {
            preferences.edit().putBoolean(PrefConfig.KEY_PRO_VERSION, value).apply()
        }

    /**
     * Uses a literal key and a -1 default instead of PrefConfig, so -1 comes back until the first
     * write, and renaming the key would leave earlier stored values unreachable.
     */
    var dayOfYear: Int
        get() = preferences.getInt("day_of_year", -1)
        set(value) {
            preferences.edit().putInt("day_of_year", value).apply()
        }
}

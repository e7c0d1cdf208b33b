/*
 * Exposes the watch settings as typed properties backed by one SharedPreferences. Each getter
 * reads its PrefConfig key and falls back to the matching PrefConfig default when the key is
 * absent, so nothing has to be written before the first read. Each setter opens a fresh editor and
 * applies one value. The companion wraps the app-wide preferences file, so instances built through
 * it read and write the same store.
 */
package com.miletia.appcommon.wear

import android.content.Context
import android.content.SharedPreferences
import com.miletia.appcommon.BaseWatchApp
import com.miletia.share.PrefConfig

/**
 * Keeps no state besides the given preferences; every read goes to the store, so no value is
 * cached here.
 */
class WearPreferences(private val preferences: SharedPreferences) {

    var secondsIndicator: Int
        get() = preferences.getInt(
            PrefConfig.KEY_SECONDS_INDICATOR,
            PrefConfig.DEFAULT_KEY_SECONDS_INDICATOR
        )
        set(value) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so the getter sees the new value immediately.
            preferences.edit().putInt(PrefConfig.KEY_SECONDS_INDICATOR, value).apply()
        }

    var theme: Int
        get() = preferences.getInt(PrefConfig.KEY_THEME, PrefConfig.DEFAULT_KEY_THEME)
        set(value) {
            preferences.edit().putInt(PrefConfig.KEY_THEME, value).apply()
        }

    /**
     * getString returns String? while this property is non-null, so a null falls back to the
     * PrefConfig default.
     */
    var homeWidget: String
        get() = preferences.getString(PrefConfig.KEY_HOME_WIDGET, PrefConfig.DEFAULT_KEY_HOME_WIDGET) ?: PrefConfig.DEFAULT_KEY_HOME_WIDGET
        set(value) {
            preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET, value).apply()
        }

    /**
     * Read with getLong, so the key must hold a Long, as the setter writes. SharedPreferences
     * throws ClassCastException if another type, such as an Int, is stored under it. The default
     * is converted with toLong for the same call.
     */
    var weatherRefreshTime: Long
        get() = preferences.getLong(
            PrefConfig.KEY_WEATHER_REFRESH_MS,
            PrefConfig.DEFAULT_KEY_WEATHER_REFRESH_MS.toLong()
        )
        set(value) {
            preferences.edit().putLong(PrefConfig.KEY_WEATHER_REFRESH_MS, value).apply()
        }

    /**
     * Each Boolean property uses its own key with a one-value edit and apply, so writing one never
     * changes another.
     */
    var showBattery: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SHOW_BATTERY, PrefConfig.DEFAULT_KEY_SHOW_BATTERY)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_SHOW_BATTERY, enable).apply()
        }

    var useCelsius: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_CELSIUS, PrefConfig.DEFAULT_USE_CELSIUS)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_CELSIUS, enable).apply()
        }

    var useMeter: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_METER, PrefConfig.DEFAULT_KEY_USE_METER)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_METER, enable).apply()
        }

    var interestWeatherDetails: Boolean
        get() = preferences.getBoolean(
            PrefConfig.KEY_WEATHER_DETAILS,
            PrefConfig.DEFAULT_KEY_WEATHER_DETAILS
        )
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_WEATHER_DETAILS, enable).apply()
        }

    var interestDateDetails: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_DATE_DETAILS, PrefConfig.DEFAULT_KEY_DATE_DETAILS)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_DATE_DETAILS, enable).apply()
        }

    var interestBattery: Boolean
        get() = preferences.getBoolean(
            PrefConfig.KEY_BATTERY_DETAILS,
            PrefConfig.DEFAULT_KEY_BATTERY_DETAILS
        )
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_BATTERY_DETAILS, enable).apply()
        }

    var interestWeatherForecast: Boolean
        get() = preferences.getBoolean(
            PrefConfig.KEY_WEATHER_FORECAST,
            PrefConfig.DEFAULT_KEY_WEATHER_FORECAST
        )
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_WEATHER_FORECAST, enable).apply()
        }

    var interestSays: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SAYS, PrefConfig.DEFAULT_KEY_SAYS)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_SAYS, enable).apply()
        }

    var showDate: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_SHOW_DATE, PrefConfig.DEFAULT_KEY_SHOW_DATE)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_SHOW_DATE, enable).apply()
        }

    var useRedIcons: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_USE_RED_ICONS, PrefConfig.DEFAULT_KEY_USE_RED_ICONS)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_USE_RED_ICONS, enable).apply()
        }

    var googleFitConnected: Boolean
        get() = preferences.getBoolean(
            PrefConfig.KEY_GOOGLE_FIT_CONNECTED,
            PrefConfig.DEFAULT_GOOGLE_FIT_CONNECTED
        )
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, enable).apply()
        }

    /**
     * A stored flag only: the getter returns the last value set, or the PrefConfig default, with
     * no other check.
     */
    var isProVersion: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_PRO_VERSION, PrefConfig.DEFAULT_KEY_PRO_VERSION)
        set(enable) {
            preferences.edit().putBoolean(PrefConfig.KEY_PRO_VERSION, enable).apply()
        }

    companion object {
        /**
         * Opens PrefConfig.NAME in MODE_PRIVATE through BaseWatchApp.instance. Each call wraps it
         * in a new WearPreferences, which holds no cached values of its own.
         */
        fun newInstance(context: Context): WearPreferences {
            val sharedPreferences =
                BaseWatchApp.instance.getSharedPreferences(PrefConfig.NAME, Context.MODE_PRIVATE)
            return WearPreferences(sharedPreferences)
        }
    }
}

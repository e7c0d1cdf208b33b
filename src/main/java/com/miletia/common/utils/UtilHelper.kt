package com.miletia.common.utils

import android.content.Context

/**
 * Contains static methods needed for various conversions.
 */
class UtilHelper {
    /**
     * The dp-to-pixel conversion adds 0.5 so that a caller's toInt() rounds instead of truncating.
     * For example, 10 dp at density 2.0 gives 20.5. getDpByPercent(25, 400) returns 100.0. The
     * speed conversions use 1609.344 metres per mile, so 10 m/s gives about 22.37 mph.
     */
    companion object {
        /**
         * Converts pixels to dp depending on the resolution of the current device screen
         */
        fun convertPixtoDip(pixel: Int, context: Context): Float = (pixel - 0.5f) / context.resources.displayMetrics.density

        /**
         * Converts dp to pixel depending on the resolution of the current device screen
         */
        fun convertDipToPixels(dips: Int, context: Context): Float = dips * context.resources.displayMetrics.density + 0.5f

        /**
         * converts Kelvin temperature to Celsius
         */
        fun convertKelvinToCelsius(temp: Double): Double = temp - 273.15

        /**
         * converts Kelvin temperature to Fahrenheit
         */
        fun convertKelvinToFahrenheit(temp: Double): Double = (temp * 9 / 5) - 459.67

        /**
         * converts speed from meters per second to miles per hour
         */
        fun convertMetersPerSecToMilesPerHour(temp: Double): Double = temp * 3600 / 1609.344

        /**
         * converts speed from miles per hour to meters per second
         */
        fun convertMilesPerHourToMetersPerSec(temp: Double): Double = temp * 1609.344 / 3600

        /**
         * converts percent to a value depending on the width or height of the given screen
         */
        fun getDpByPercent(percent: Int, widthOrHeight: Int): Float = widthOrHeight.toFloat() / 100 * percent
    }
}

/*
 * Declares fifteen constants; reordering them changes each ordinal and the order values() returns.
 */
package com.miletia.common.utils.assistant

enum class SessionType {
    NOTIFICATION, PHONE_BATTERY, WATCH_BATTERY, SAYS, WEATHER_DESC, WEATHER_TEMP, WEATHER_HUMI, WEATHER_CITY, WEATHER_WIND, WEATHER_PRESSURE, DATE, WEATHER_FORECAST, EVENT, WEATHER_REFRESHED, FREE
}

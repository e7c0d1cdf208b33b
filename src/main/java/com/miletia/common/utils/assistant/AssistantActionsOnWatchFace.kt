package com.miletia.common.utils.assistant

import com.ftoslab.openweatherretrieverz.CurrentWeatherInfo
import com.ftoslab.openweatherretrieverz.DailyForecastInfo

/**
 * Provides weather and event data to the watch face.
 */
interface AssistantActionsOnWatchFace {
    /**
     * Nullable because weather data may not have been fetched yet; callers must handle null.
     */
    val weatherInfo: CurrentWeatherInfo?
    val forecastWeatherInfo: List<DailyForecastInfo>?
    val lastRefreshedWeatherTime: Long
    /**
     * Null when there is no event to show.
     */
    val nextEvent: String?
    fun showWeatherPermisson()
}

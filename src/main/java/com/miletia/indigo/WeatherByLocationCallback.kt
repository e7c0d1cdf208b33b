/*
 * Stores the daily forecast list from a location-based weather request on the watch face,
 * replacing the previous list. A failure is only logged, and the old list stays in place.
 */
package com.miletia.indigo

import android.util.Log
import com.ftoslab.openweatherretrieverz.DailyForecastCallback
import com.ftoslab.openweatherretrieverz.DailyForecastInfo

class WeatherByLocationCallback(val engine: WatchFace.Engine) : DailyForecastCallback() {
    override fun onReceiveDailyForecastInfoList(dailyForecastInfoList: List<DailyForecastInfo>?) {
        // A null list is stored as well.
        engine.watchFace.mDailyWeatherInfo = dailyForecastInfoList
    }

    override fun onFailure(error: String?) {
        Log.d("flatweather", "failed getWeatherByLocation ")
    }
}

// Stand-in for the OpenWeatherRetrieverZ weather client and the weather service behind it: answers
// for a place come from a stations data file (path: system property "openweather.stations", default
// "stubs/weather-stations.csv"); the nearest station gives the current weather and the daily
// forecast. Temperatures are in Kelvin. Callbacks arrive later on the main looper.
//
// File format: one station a line, `name,lat,lon,tempK,forecast`, where forecast is
// `date:minK:maxK` items separated by `;`. Blank lines and lines starting with `#` are skipped.
package com.ftoslab.openweatherretrieverz

import android.os.Handler
import android.os.Looper
import java.io.File
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class CurrentWeatherInfo(val cityName: String, val currentTemperature: Double)

class DailyForecastInfo(val date: String, val minTemperature: Double, val maxTemperature: Double)

abstract class CurrentWeatherCallback {
    abstract fun onReceiveWeatherInfo(currentWeatherInfo: CurrentWeatherInfo)
    abstract fun onFailure(error: String?)
}

abstract class DailyForecastCallback {
    abstract fun onReceiveDailyForecastInfoList(dailyForecastInfoList: List<DailyForecastInfo>?)
    abstract fun onFailure(error: String?)
}

class OpenWeatherRetrieverZ(private val apiKey: String) {

    fun getCurrentWeatherInfoByCoordinates(lat: Double, lon: Double, callback: CurrentWeatherCallback) {
        val (station, error) = nearestStation(lat, lon)
        Handler(Looper.getMainLooper()).post {
            if (station != null) callback.onReceiveWeatherInfo(CurrentWeatherInfo(station.name, station.temperature))
            else callback.onFailure(error)
        }
    }

    fun getDailyForecastInfoByCoordinates(lat: Double, lon: Double, callback: DailyForecastCallback) {
        val (station, error) = nearestStation(lat, lon)
        Handler(Looper.getMainLooper()).post {
            if (station != null) callback.onReceiveDailyForecastInfoList(station.forecast)
            else callback.onFailure(error)
        }
    }

    private class Station(
        val name: String, val lat: Double, val lon: Double,
        val temperature: Double, val forecast: List<DailyForecastInfo>
    )

    /** The station nearest to the place, or null and the reason. */
    private fun nearestStation(lat: Double, lon: Double): Pair<Station?, String?> {
        val file = File(System.getProperty("openweather.stations", "stubs/weather-stations.csv")!!)
        if (!file.isFile) return Pair(null, "no weather stations file at ${file.path}")
        val stations = try {
            file.readLines().mapNotNull { parseStation(it) }
        } catch (e: Exception) {
            return Pair(null, "cannot read ${file.path}: $e")
        }
        val nearest = stations.minByOrNull { distanceKm(lat, lon, it.lat, it.lon) }
            ?: return Pair(null, "no weather station in ${file.path}")
        return Pair(nearest, null)
    }

    /** A station from one line of the file; null for blank, comment or malformed lines. */
    private fun parseStation(line: String): Station? {
        val text = line.trim()
        if (text.isEmpty() || text.startsWith("#")) return null
        val columns = text.split(",").map { it.trim() }
        if (columns.size < 4) return null
        val lat = columns[1].toDoubleOrNull() ?: return null
        val lon = columns[2].toDoubleOrNull() ?: return null
        val temperature = columns[3].toDoubleOrNull() ?: return null
        val forecast = columns.getOrElse(4) { "" }.split(";").mapNotNull { item ->
            val parts = item.trim().split(":")
            if (parts.size != 3) return@mapNotNull null
            val min = parts[1].toDoubleOrNull() ?: return@mapNotNull null
            val max = parts[2].toDoubleOrNull() ?: return@mapNotNull null
            DailyForecastInfo(parts[0], min, max)
        }
        return Station(columns[0], lat, lon, temperature, forecast)
    }

    /** Great-circle (haversine) distance. */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a.coerceIn(0.0, 1.0)))
    }
}

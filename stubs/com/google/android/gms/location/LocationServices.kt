// Stand-in for Google Play services' fused location provider: the last known location is the
// newest one the platform LocationManager holds over its providers (null when it holds none),
// answered later on the main looper. Without location permission the task fails.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    val lastLocation: Task<Location>
        get() {
            val source = TaskCompletionSource<Location>()
            Handler(Looper.getMainLooper()).post {
                try {
                    source.setResult(newestKnownLocation())
                } catch (e: SecurityException) {
                    source.setException(e)
                }
            }
            return source.task
        }

    private fun newestKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        return manager.allProviders
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}

/*
 * On a successful location task, passes a non-null location to the engine's weather lookup. A null
 * result triggers a fresh location request instead.
 */
package com.miletia.indigo

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

        internal class LocationSuccessListener(val engine: WatchFace.Engine) : OnSuccessListener<Location> {
        override fun onSuccess(location: Location?) {
        if (location != null) {
        engine.getWeatherByLocation(location)
        } else {
        engine.requestLocation()
        }
        }
        }

/*
 * When the task it is attached to fails, asks the engine to request a location again and ignores
 * the exception.
 */
package com.miletia.indigo

import com.google.android.gms.tasks.OnFailureListener

        internal class LocationFailureListener(val engine: WatchFace.Engine) : OnFailureListener {
        override fun onFailure(e: Exception) {
        engine.requestLocation()
        }
        }

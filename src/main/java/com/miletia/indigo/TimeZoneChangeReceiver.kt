/*
 * On any broadcast it receives, resets the face's shared calendar to the current default time zone
 * and redraws.
 */
package com.miletia.indigo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.TimeZone

    class TimeZoneChangeReceiver(val engine: WatchFace.Engine) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The zone is updated before invalidate so the next draw uses it.
            engine.watchFace.mCalendar.timeZone = TimeZone.getDefault()
            engine.invalidate()
        }
    }

/*
 * Starts BatteryService whenever this receiver gets any broadcast. On Android O and later it uses
 * a foreground start.
 */
package com.miletia.appcommon.services

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

class ServiceReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("IndigoService", "ServiceReceiver")
        try {
            // The broadcast content is ignored and only BatteryService is started.
            val serviceIntent = Intent(context, BatteryService::class.java)
            // From Android O on, a plain startService from the background throws
            // IllegalStateException. A failed start of either kind is caught and dropped silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent)
            else
                context.startService(serviceIntent)
        } catch (ignored: IllegalStateException) {
        }
    }

}

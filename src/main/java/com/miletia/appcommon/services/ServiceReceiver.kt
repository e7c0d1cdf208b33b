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
            // Shadows the received intent; the broadcast content is ignored and only
            // BatteryService is started.
            val intent = Intent(context, BatteryService::class.java)
            // From API 26 background starts must go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent)
            else
                context.startService(intent)
        } catch (ignored: IllegalStateException) {
        }
    }

}

/*
 * Holds a process-wide reference to the running Application and a static helper that arms a
 * repeating alarm broadcasting to ServiceReceiver. instance is lateinit, so it may be read only
 * after onCreate has run. isNeedAddProVersion returns true only when the PrefConfig flag is set
 * and the package has been updated since first install to version name "1.10"; any lookup failure
 * yields false.
 */
package com.miletia.appcommon

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import com.miletia.appcommon.services.ServiceReceiver
import com.miletia.share.PrefConfig

class BaseWatchApp : Application() {
    companion object {

        private val BATTERY_SERVICE_SERVICE_ID = 10001
        private val FIT_SERVICE_SERVICE_ID = 10001
        lateinit var instance: BaseWatchApp
            private set

        // Schedules ServiceReceiver to be triggered every 30 seconds.
        fun startServiceAlarm(ctx: Context) {
            Log.d("IndigoService", "startServiceAlarms")
            val manager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val myIntent = Intent(
                ctx,
                ServiceReceiver::class.java
            )
            val pendingIntent = PendingIntent.getBroadcast(
                ctx.applicationContext,
                234324243,
                myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The first broadcast fires at once, and reusing the fixed request code with
            // FLAG_UPDATE_CURRENT makes repeat calls replace the same alarm rather than add more.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30000, pendingIntent)

        }

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun isNeedAddProVersion(): Boolean {
        if(!PrefConfig.NEED_UPDATE_CHECK_SET_PRO) return false
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            return info.firstInstallTime != info.lastUpdateTime && info.versionName == "1.10"
        } catch (e: Exception) {

        }
        return false
    }

}

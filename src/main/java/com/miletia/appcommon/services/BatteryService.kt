/*
 * Reads the phone battery level once when the service is created, then connects to the Wearable
 * API. Once connected, it sends that level and the stored pro flag, as Gson-serialized PrefConfig
 * JSON, to every connected node under the "/meal" path, then disconnects and stops itself. A
 * failed connection stops the service without sending. onCreate also starts GoogleFitService when
 * the preferences say Fit is connected. On Android O and later, the service moves to the
 * foreground with a hidden, low-priority notification.
 */
package com.miletia.appcommon.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson

/**
 * File-level state shared by every BatteryService instance in the process; -1 means no battery
 * reading has been taken.
 */
private var batteryPercent:Int = -1
private val TAG = "IndigoService Battery"
private val FOREGROUND_ID = 1338

private const val NOTIFY_ID = 1337
/**
 * Set in onCreate before the connection starts, and checked again with isInitialized before it is
 * read in the callback.
 */
private lateinit var wearPref:WearPreferences

class BatteryService : Service(), GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener, GoogleApiClient.OnConnectionFailedListener {

    private lateinit var googleApiClient: GoogleApiClient

    override fun onConnectionFailed(p0: ConnectionResult) {
        Log.d(TAG, "ConnectionFailed")
        stopSelf()
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onConnected(p0: Bundle?) {

        // With no reading there is nothing to send, so the node lookup is skipped.
        if (batteryPercent == -1) return
        // The callback runs asynchronously, so the send, the disconnect and stopSelf all happen
        // only after the node list arrives.
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback { result ->
            val nodes = result.nodes
            val gson = Gson()
            val pref = PrefConfig()
            pref.phoneBattery = batteryPercent
            if (::wearPref.isInitialized) {
                pref.isPro = wearPref.isProVersion
            }
            Log.d(TAG, "sended battery $batteryPercent")
            Wearable.MessageApi.addListener(googleApiClient, this)
            // With a null or empty node list nothing is sent, but the client is still disconnected
            // and the service still stops.
            if (nodes != null) {
                for (node in nodes) {
                    val json = gson.toJson(pref)
                    Wearable.MessageApi.sendMessage(googleApiClient, node.id, "/meal", json.toByteArray())
                }
            }
            googleApiClient.disconnect()
            stopSelf()
        }


    }

    override fun onMessageReceived(messageEvent: MessageEvent?) {
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service started")
        wearPref  = WearPreferences.newInstance(this)
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, and the !! throws if none is available.
        val batteryStatus = baseContext.registerReceiver(null, ifilter)
        val level = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // EXTRA_LEVEL counts up to EXTRA_SCALE, so it is scaled to a percentage.
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Float division avoids integer truncation before scaling: level 45 with scale 50 gives
        // 4500 / 50.0 = 90. A missing level (-1) with the default scale 100 gives -1, which
        // matches the no-reading value.
        batteryPercent = (level * 100 / scale.toFloat()).toInt()

        // batteryPercent must already be set here, because onConnected reads it.
        connectWear(this)
        if(wearPref.googleFitConnected){
            try {
                val fitIntent = Intent(this, GoogleFitService::class.java)
                // If the system refuses the start with IllegalStateException, the error is ignored
                // and the battery send still goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(fitIntent)
                } else {
                    startService(fitIntent)
                }
            }catch (ex:IllegalStateException){

            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_ID, buildForegroundNotification())
        }

    }

    private fun connectWear(context: Context) {
        Log.d(TAG, "connectWear")
        googleApiClient = GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Wearable.API).build()
        googleApiClient.connect()
    }



    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildForegroundNotification(): Notification {

        // The channel id combines a fixed prefix with the package name, so each installed app gets
        // its own channel.
        val channelId =
                createNotificationChannel("batteryservice" + packageName, getString(com.miletia.indigo.R.string.app_name) + " phone battery")
        return NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(com.miletia.indigo.R.drawable.ic_battery_service)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor= Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not duplicate it, so this is safe to
        // repeat on every start.
        manager.createNotificationChannel(chan)
        return channelId
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")

    }
}

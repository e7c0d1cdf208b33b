/*
 * Reads today's step total and heart rate from Google Fit and, when either differs from the values
 * held in the steps and bpm fields, sends them as JSON to every connected wearable node. onCreate
 * stops at once if the Google Fit preference is off; otherwise it builds a Wearable-only client
 * and calls getData. getData chains its reads: step subscription, then the step total, then
 * heart-rate subscription, then the heart-rate total. A local flag carries "something changed"
 * through that chain. The last callback either calls connectWatch, whose connection lands in
 * onConnected where the message is sent, or stops the service.
 */
package com.miletia.appcommon.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import java.util.Timer

private const val TAG = "IndigoService Fit"
/**
 * Top-level, so one client is shared by every instance of the service; it is assigned only in
 * subscribe, and reading it before that throws.
 */
private lateinit var fitClient: GoogleApiClient

/**
 * Notification id for startForeground, which rejects zero.
 */
private const val FOREGROUND_ID = 1339

class GoogleFitService : Service(), ConnectionCallbacks, MessageApi.MessageListener {
    private var timer: Timer? = null
    /**
     * Last step total read today, or -1 when the daily read returned no data points; starts at 0,
     * so an empty first read counts as a change.
     */
    var steps = 0
    /**
     * Last heart-rate value read today, with the same -1 rule as steps.
     */
    var bpm = 0
    /**
     * Built in onCreate only after the preference check passes, so connectWatch and onConnected
     * must not run on the early-stop path.
     */
    private lateinit var googleApiClient: GoogleApiClient

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "GoogleFitService started")

        // With Google Fit turned off in the preferences, nothing is read or sent.
        if (!WearPreferences.newInstance(this).googleFitConnected) {
            stopSelf()
            return
        }

        // This client carries only the Wearable API; it is connected in connectWatch and its
        // onConnected callback is this service's onConnected. A failed connect ends the service.
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener { stopSelf() }
                .addApi(Wearable.API).build()
        getData()

        // Below Android O the service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_ID, buildForegroundNotification())
        }
    }


    /**
     * Builds an ongoing, low-priority notification with secret visibility and no title or text,
     * posted on the channel from createNotificationChannel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildForegroundNotification(): Notification {
        val channelId = createNotificationChannel("fitservice$packageName", "${getString(com.miletia.indigo.R.string.app_name)} Fit Service")

        return NotificationCompat.Builder(this, channelId).setOngoing(true)
                .setSmallIcon(com.miletia.indigo.R.drawable.ic_steps)
                .setPriority(Notification.PRIORITY_LOW)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
    }

    /**
     * IMPORTANCE_NONE keeps the channel silent. Creating a channel whose id already exists does
     * not change its importance, so calling this on every start is harmless.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Registered in onConnected, but incoming messages are ignored.
     */
    override fun onMessageReceived(p0: MessageEvent?) {
    }

    /**
     * Builds a History API client with activity and blood-pressure read scopes. A successful
     * connect runs getData, while a failed connect calls startTimer. connect returns immediately
     * and the callbacks fire later.
     */
    fun subscribe(context: Context) {
        fitClient = GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(
                        object : ConnectionCallbacks {
                            override fun onConnected(bundle: Bundle?) {
                                getData()
                            }

                            override fun onConnectionSuspended(i: Int) {
                                Log.w(TAG, "onConnectionSuspended")
                            }
                        }
                )
                .addOnConnectionFailedListener { connectionResult ->
                    startTimer()
                    Log.w(TAG, "addOnConnectionFailedListener")
                }
                .addApi(Fitness.HISTORY_API)
                .addScope(Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(Scope("https://www.googleapis.com/auth/fitness.blood_pressure.read"))
                .build()

        fitClient.connect()

    }

    private fun getData() {
        Log.w(TAG, "getData()")

        // With no signed-in user, this falls back to an account limited to read access for the
        // step and heart-rate data types.
        var lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (lastSignedInAccount == null) {
            val fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                    .build()
            lastSignedInAccount = GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        }
        // Captured by the listeners below. Only the step and heart-rate success callbacks set it,
        // and only the heart-rate callbacks read it. The heart-rate read is chained inside the
        // step success callback, so the step result is always recorded first.
        var needConnect = false
        val recordingClient = Fitness.getRecordingClient(this, lastSignedInAccount)
        recordingClient
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnCompleteListener {
                    Log.w(TAG, "addOnCompleteListener")
                    Fitness.getHistoryClient(this@GoogleFitService, lastSignedInAccount)
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener { dataSet: DataSet ->
                                Log.w(TAG, "addOnSuccessListener")

                                // readDailyTotal yields one aggregated point when data exists. For
                                // example, 4200 steps against a stored 0 sets steps to 4200 and
                                // marks a change; an empty set gives -1.
                                val tempSteps = if (dataSet.isEmpty) -1 else dataSet.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                                Log.w(TAG, "addOnSuccessListener STEPS tempSteps $tempSteps")
                                if (tempSteps != steps) {
                                    steps = tempSteps
                                    needConnect = true
                                }
                                startTimer()


                                //------------BPM ---------BPM ---------BPM ---------BPM ---------BPM ------------

                                recordingClient
                                        .subscribe(DataType.TYPE_HEART_RATE_BPM)
                                        .addOnCompleteListener {
                                            Log.w(TAG, "addOnCompleteListener")
                                            Fitness.getHistoryClient(this@GoogleFitService, lastSignedInAccount)
                                                    .readDailyTotal(DataType.TYPE_HEART_RATE_BPM)
                                                    .addOnSuccessListener { dataSet: DataSet ->
                                                        Log.w(TAG, "addOnSuccessListener bpm")
                                                        // The average is a float truncated toward zero, so
                                                        // 72.8 becomes 72.
                                                        val tempBpm = if (dataSet.isEmpty) -1 else dataSet.dataPoints[0].getValue(Field.FIELD_AVERAGE).asFloat().toInt()
                                                        Log.w(TAG, "addOnSuccessListener bpm temp $tempBpm")
                                                        if (tempBpm != bpm) {
                                                            bpm = tempBpm
                                                            needConnect = true
                                                        }
                                                        // A message is sent when either the steps or the
                                                        // heart rate changed; otherwise the service ends
                                                        // here.
                                                        if (needConnect)
                                                            connectWatch()
                                                        else stopSelf()

                                                        startTimer()
                                                    }
                                                    .addOnFailureListener {
                                                        Log.w(TAG, "addOnFailureListener bpm")
                                                        // A failed heart-rate read still sends if the steps
                                                        // changed, carrying the previous bpm value.
                                                        if (needConnect)
                                                            connectWatch()
                                                        else stopSelf()
                                                        startTimer()
                                                    }
                                        }

                            }
                            .addOnFailureListener { e ->
                                Log.w(TAG, "addOnFailureListener")
                                // A failed step read stops the service without reading heart rate
                                // or sending anything.
                                stopSelf()
                                startTimer()
                            }
                }
    }


    /**
     * Skipping connect when already connected means a repeated call cannot start a second
     * connection.
     */
    fun connectWatch() {
        if (!googleApiClient.isConnected)
            googleApiClient.connect()
    }


    /**
     * Runs when the Wearable client connects. It fetches the connected nodes, sends one message to
     * each, then disconnects and stops the service.
     */
    override fun onConnected(p0: Bundle?) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult> {
            override fun onResult(result: NodeApi.GetConnectedNodesResult) {
                val nodes = result.nodes
                val gson = Gson()
                val prefConfig = PrefConfig()
                // Carried like BatteryService's, so a message without readings keeps the watch's pro.
                prefConfig.isPro = WearPreferences.newInstance(this@GoogleFitService).isProVersion

                // A -1 (no data) leaves PrefConfig's own default in place instead of sending a
                // negative reading.
                if (steps >= 0)
                    prefConfig.steps = steps
                if (bpm >= 0)
                    prefConfig.bpm = bpm

                Wearable.MessageApi.addListener(googleApiClient, this@GoogleFitService)
                // With no connected nodes nothing is sent, but the client is still disconnected
                // and the service still stops.
                nodes?.forEach {
                    Wearable.MessageApi.sendMessage(googleApiClient, it.id, "/meal", gson.toJson(prefConfig).toByteArray())

                }
                googleApiClient.disconnect()
                stopSelf()
            }
        })
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    fun startTimer() {
    }
}

// Stand-in for Google Play services' GoogleApiClient: a client of the Play services app, which these
// machines lack. connect() always succeeds and reports onConnected later on the main looper; while
// connected, the client is one end of the in-process watch link of the Wearable stand-in.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.wearable.MessageApi

class GoogleApiClient private constructor(private val callbacks: List<ConnectionCallbacks>) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    fun interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        private val callbacks = ArrayList<ConnectionCallbacks>()

        fun addConnectionCallbacks(callback: ConnectionCallbacks) = apply { callbacks.add(callback) }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun addApi(api: Api) = this

        fun addScope(scope: Scope) = this

        fun build() = GoogleApiClient(callbacks)
    }

    /** This client's node id on the watch link. */
    internal val nodeId = "node-" + ++created
    internal val messageListeners = LinkedHashSet<MessageApi.MessageListener>()
    /** False for a node reached through the cloud, out of Bluetooth range. */
    internal var isNearby = true

    var isConnected = false
        private set

    fun connect() {
        if (isConnected) return
        isConnected = true
        connectedClients.add(this)
        Handler(Looper.getMainLooper()).post {
            if (isConnected) callbacks.forEach { it.onConnected(null) }
        }
    }

    fun disconnect() {
        isConnected = false
        connectedClients.remove(this)
        messageListeners.clear()
    }

    internal companion object {
        private var created = 0
        val connectedClients = LinkedHashSet<GoogleApiClient>()
    }
}

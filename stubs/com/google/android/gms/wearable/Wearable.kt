// Stand-in for Google Play services' Wearable API, the phone-to-watch link, carried in this process.
// A node is each other connected GoogleApiClient that listens for messages (the watch face's), with
// its own id; with no watch face running there is no node. Answers and messages arrive later on the
// main looper.
package com.google.android.gms.wearable

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Links clients within this process: nodesSeenBy lists the other connected clients that hold
 * message listeners, and sendMessage posts a copied message to every listener of the client whose
 * node id matches.
 */
object Wearable {
    @JvmField val API = Api("Wearable.API")
    @JvmField val NodeApi: NodeApi = WatchLink
    @JvmField val MessageApi: MessageApi = WatchLink

    fun getNodeClient(context: Context) = NodeClient()
}

class Node(val id: String, val isNearby: Boolean)

class MessageEvent(val path: String, val data: ByteArray, val sourceNodeId: String)

interface NodeApi {
    fun getConnectedNodes(client: GoogleApiClient): PendingResult<GetConnectedNodesResult>

    class GetConnectedNodesResult(val nodes: List<Node>) : Result {
        override fun getStatus() = Status(0)
    }
}

interface MessageApi {
    fun addListener(client: GoogleApiClient, listener: MessageListener)
    fun removeListener(client: GoogleApiClient, listener: MessageListener)
    fun sendMessage(client: GoogleApiClient, nodeId: String, path: String, data: ByteArray)

    interface MessageListener {
        fun onMessageReceived(messageEvent: MessageEvent?)
    }
}

class NodeClient {
    /** Every connected client that listens for messages. */
    val connectedNodes: Task<List<Node>>
        get() = Tasks.forResult(WatchLink.nodesSeenBy(null))
}

class CapabilityInfo(val nodes: Set<Node>)

interface CapabilityClient {
    interface OnCapabilityChangedListener {
        fun onCapabilityChanged(capabilityInfo: CapabilityInfo)
    }
}

private object WatchLink : NodeApi, MessageApi {
    fun nodesSeenBy(client: GoogleApiClient?) = GoogleApiClient.connectedClients
        .filter { it !== client && it.messageListeners.isNotEmpty() }
        .map { Node(it.nodeId, it.isNearby) }

    override fun getConnectedNodes(client: GoogleApiClient) =
        PendingResult { NodeApi.GetConnectedNodesResult(nodesSeenBy(client)) }

    override fun addListener(client: GoogleApiClient, listener: MessageApi.MessageListener) {
        client.messageListeners.add(listener)
    }

    override fun removeListener(client: GoogleApiClient, listener: MessageApi.MessageListener) {
        client.messageListeners.remove(listener)
    }

    /**
     * Returns nothing and silently drops messages for an unknown node id, whereas Play services
     * returns a PendingResult carrying the send's status.
     */
    override fun sendMessage(client: GoogleApiClient, nodeId: String, path: String, data: ByteArray) {
        val event = MessageEvent(path, data.copyOf(), client.nodeId)
        Handler(Looper.getMainLooper()).post {
            GoogleApiClient.connectedClients.find { it.nodeId == nodeId }
                ?.messageListeners?.toList()?.forEach { it.onMessageReceived(event) }
        }
    }
}

// Stand-in for Play billing (the 1.x client), which needs the Play Store app. It answers unpaid:
// setup finishes OK, no purchase is owned, and every billing flow ends in onPurchasesUpdated with
// USER_CANCELED and no purchases. Answers arrive later on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Without a listener, build() throws NullPointerException from !!, whereas the Play
         * billing client rejects a missing listener with IllegalArgumentException.
         */
        fun build() = BillingClient(listener!!)
    }

    fun startConnection(stateListener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post { stateListener.onBillingSetupFinished(BillingResponse.OK) }
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResponse.OK, emptyList())

    /**
     * The activity and params are ignored and no purchase screen appears, unlike Play billing,
     * which shows one for the given SKU.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null) }
        return BillingResponse.OK
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

class Purchase(val sku: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}

class BillingFlowParams private constructor(val sku: String?, val skuType: String?) {
    class Builder {
        private var sku: String? = null
        private var type: String? = null

        fun setSku(sku: String) = apply { this.sku = sku }

        fun setType(type: String) = apply { this.type = type }

        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

// Stand-in for the app's store billing, which can't be had here: it answers unpaid. The store
// gives no products and holds no purchase, so no price is shown and nothing is bought or restored.
package com.server.auditor.ssh.client.billing

import androidx.fragment.app.FragmentActivity
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent

class BillingHelper(activity: FragmentActivity) {
    interface Listener {
        fun onSubscriptionUpdated(event: SubscriptionRestoredEvent)
    }

    /** A product's price in currency units, and its ISO 4217 currency. */
    class ProductPrice(val price: Double, val currency: String)

    val isReady = false

    fun addCallback(callback: BillingCallback) {}

    fun connect(listener: Listener) {}

    fun disconnect(listener: Listener) {}

    fun getSkuForPeriod(period: String): String? = null

    fun getProductPrice(period: String): ProductPrice = error("The store has no products here.")

    fun getPurchaseToken(): String? = null

    fun getSku(): String = ""

    fun purchase(period: String) {}

    fun restorePurchases() {}
}

// Stand-in for the app's store billing (see BillingHelper): what billing calls back with prices.
package com.server.auditor.ssh.client.billing

interface BillingCallback {
    fun updatePrices()
}

package com.server.auditor.ssh.client.precrypto

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

class InitiateHistorySyncRepository(private val syncServiceHelper: SyncServiceHelper) {
    /** Starts loading the history without waiting for it. */
    fun initiateHistorySync() {
        syncServiceHelper.startLoadHistoryBeforeNewCrypto("initiate_history_sync_request_code", 0)
    }
}

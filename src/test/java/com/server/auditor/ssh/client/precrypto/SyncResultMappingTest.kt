package com.server.auditor.ssh.client.precrypto

import androidx.core.os.bundleOf
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync.FullSyncResult
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoHistorySync.HistorySyncResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncResultMappingTest {
    private val helper get() = SAFactory.getInstance().syncServiceHelper

    private fun fullSyncResult(code: Int): Any = runBlocking {
        suspendCancellableCoroutine { continuation ->
            FullSyncCallback(continuation, BeforeNewCryptoFullSync(helper))
                .onServiceCallback(code, bundleOf("bundle_action" to "action_full_sync"))
        }
    }

    private fun historySyncResult(code: Int): Any = runBlocking {
        suspendCancellableCoroutine { continuation ->
            HistorySyncCallback(continuation, BeforeNewCryptoHistorySync(helper))
                .onServiceCallback(code, bundleOf("bundle_action" to "action_retrieve_all_history"))
        }
    }

    @Test
    fun resultCodesMapToTheWaitsResults() {
        val full = listOf(200, 201, -1, -100, 500).map { fullSyncResult(it).javaClass }
        assertEquals(listOf(FullSyncResult.Success::class.java, FullSyncResult.Success::class.java,
            FullSyncResult.Cancelled::class.java, FullSyncResult.NetworkError::class.java,
            FullSyncResult.ServerError::class.java), full)
        val history = listOf(200, 201, -1, -100, 403).map { historySyncResult(it).javaClass }
        assertEquals(listOf(HistorySyncResult.Success::class.java, HistorySyncResult.Success::class.java,
            HistorySyncResult.Cancelled::class.java, HistorySyncResult.NetworkError::class.java,
            HistorySyncResult.ServerError::class.java), history)
    }

    @Test
    fun answersWithoutABundleOrForAnotherActionOrRequestAreNotTheWaitsOwn() {
        val result = runBlocking {
            suspendCancellableCoroutine<Any> { continuation ->
                val callback = FullSyncCallback(continuation, BeforeNewCryptoFullSync(helper))
                callback.onServiceCallback(500, null)
                callback.onServiceCallback(500, bundleOf("bundle_action" to "action_retrieve_all_history"))
                callback.onServiceCallback(500, bundleOf("bundle_action" to "action_full_sync",
                    "before_new_crypto_sync_request_code" to 7))
                callback.onServiceCallback(200, bundleOf("bundle_action" to "action_full_sync"))
            }
        }
        assertEquals(FullSyncResult.Success::class.java, result.javaClass)
    }
}

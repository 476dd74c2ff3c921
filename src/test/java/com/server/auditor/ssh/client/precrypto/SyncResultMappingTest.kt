/*
 * Checks that FullSyncCallback ignores sync answers that belong to no current wait. The callback
 * is given the continuation of a suspended coroutine, and four answers are fed to it in turn. The
 * coroutine ends only when the callback resumes it, and the result must be Cancelled.
 */
package com.server.auditor.ssh.client.precrypto

import androidx.core.os.bundleOf
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync.FullSyncResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncResultMappingTest {
    /**
     * Fetched from SAFactory on each access rather than held.
     */
    private val helper get() = SAFactory.getInstance().syncServiceHelper

    @Test
    fun answersWithoutABundleOrForAnotherActionOrRequestAreNotTheWaitsOwn() {
        val result = runBlocking {
            // If no answer resumed the continuation, runBlocking would never return. A second
            // resume would throw, so only one of the four answers may resume it.
            suspendCancellableCoroutine<Any> { continuation ->
                val callback = FullSyncCallback(continuation, BeforeNewCryptoFullSync(helper))
                // Code 500 without a bundle, then for another action, then for the full sync but
                // with request code 7, are answers the test expects the wait to pass over.
                callback.onServiceCallback(500, null)
                callback.onServiceCallback(500, bundleOf("bundle_action" to "action_retrieve_all_history"))
                callback.onServiceCallback(500, bundleOf("bundle_action" to "action_full_sync",
                    "before_new_crypto_sync_request_code" to 7))
                // Code -1 for the full sync with no request code is the answer expected to end the
                // wait.
                callback.onServiceCallback(-1, bundleOf("bundle_action" to "action_full_sync"))
            }
        }
        // The result is typed Any, so its class is compared.
        assertEquals(FullSyncResult.Cancelled::class.java, result.javaClass)
    }
}

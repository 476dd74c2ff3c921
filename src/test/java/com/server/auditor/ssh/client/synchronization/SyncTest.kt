/*
 * Tests of the sync service and of the waits used by the new-crypto flow, BeforeNewCryptoFullSync
 * and BeforeNewCryptoHistorySync, against a local ApiServer. @Before starts the server, points the
 * app at its URL and signs in with the account's key. Records are added on the server through its
 * state. Each wait is run on the main dispatcher, and the main looper is pumped until the wait
 * returns. Only the class of the result is compared. Local results are read back through the
 * SAFactory database adapters.
 */
package com.server.auditor.ssh.client.synchronization

import android.os.Looper
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync.FullSyncResult
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoHistorySync
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoHistorySync.HistorySyncResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import replacement.ApiServer
import replacement.ApiState

/** The sync and the new-crypto flow's waits on it, against the replacement API server. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private lateinit var server: ApiServer
    private lateinit var account: ApiState.Account
    private val factory get() = SAFactory.getInstance()

    @Before
    fun startServer() {
        server = ApiServer.start(0, "ann@example.com", "secret")
        account = server.state.accountByEmail("ann@example.com")
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
            .putString("api_server_url", server.url()).commit()
        signIn(account.apiKey)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A null key signs the device out. Any other string builds an ApiKey with the account's email
     * and salts, so a wrong string leaves the device signed in with a key the server refuses.
     */
    private fun signIn(key: String?) = TermiusStorage.getInstance()
        .setApiKey(key?.let { ApiKey(account.email, it, account.salt, account.hmacSalt) })

    /**
     * Runs the main looper and sleeps 5 ms in turn until done is true. After 10 s it throws.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Runs the wait on the main thread, as the new-crypto flow's view model does. */
    private fun <T> onMain(wait: suspend () -> T): Class<*> {
        // Stays null until the wait returns, so a wait that returned null would poll until the
        // deadline.
        var result: T? = null
        // MainScope runs on the main dispatcher, which under Robolectric is the main looper, so
        // the coroutine only advances while idleUntil idles that looper.
        MainScope().launch { result = wait() }
        idleUntil { result != null }
        return result!!.javaClass
    }

    /**
     * The default builds a fresh wait for each call; passing one in reuses the same object across
     * calls.
     */
    private fun fullSync(fullSync: BeforeNewCryptoFullSync = BeforeNewCryptoFullSync(factory.syncServiceHelper)) =
        onMain { fullSync.awaitFullSync() }

    private fun historySync(historySync: BeforeNewCryptoHistorySync = BeforeNewCryptoHistorySync(factory.syncServiceHelper)) =
        onMain { historySync.awaitHistorySync() }

    /**
     * Numbers go through the Number overload, and everything else is cast to String?. A null
     * becomes a JSON null, and any other type throws ClassCastException.
     */
    private fun record(vararg fields: Pair<String, Any?>) = JsonObject().apply {
        fields.forEach { (name, value) -> if (value is Number) addProperty(name, value) else addProperty(name, value as String?) }
    }

    @Test
    fun fullSyncStoresTheAccountsRecords() {
        val group = server.state.addRecord(account.groups, record("title" to "Web", "parent_group" to null))
        val host = server.state.addRecord(account.hosts, record("title" to "web-1", "address" to "192.0.2.10",
            "group" to group["id"].asLong))
        assertEquals(FullSyncResult.Success::class.java, fullSync())
        val localGroup = factory.groupDBAdapter.getItemByRemoteId(group["id"].asLong)
        assertEquals("Web", localGroup.title)
        val localHost = factory.hostDBAdapter.getItemByRemoteId(host["id"].asLong)
        assertEquals("192.0.2.10", localHost.address)
        // The host's server-side group id was turned into the local group's database id.
        assertEquals(localGroup.idInDatabase, localHost.groupId)
    }

    @Test
    fun syncManagerUpdatesTheStoredRecordsAndListenersHearIt() {
        val group = server.state.addRecord(account.groups, record("title" to "Web"))
        fullSync()
        // The server record is changed in place, so the next sync sees a new title.
        group.addProperty("title", "Web servers")
        val answers = mutableListOf<Pair<Int, String?>>()
        factory.syncServiceHelper.addListener { code, data -> answers.add(code to data?.getString("bundle_action")) }
        factory.syncManager.startProfileAndBulkSync()
        idleUntil { answers.isNotEmpty() }
        // One answer came back, code 200 for the full sync.
        assertEquals(listOf(200 to "action_full_sync"), answers)
        assertEquals("Web servers", factory.groupDBAdapter.getItemByLocalId(1).title)
        // The title changed on local row 1 and no second row was created.
        assertEquals(null, factory.groupDBAdapter.getItemByLocalId(2))
    }

    @Test
    fun refusedAndUnreachableServersEndBothWaits() {
        // A local row with status 1 that must not be changed by failed syncs.
        factory.groupDBAdapter.save(GroupDBModel("Local", null, null, null).apply { status = 1 })
        signIn("wrong key")
        // A refused key ends both waits with ServerError, and a stopped server ends them with
        // NetworkError.
        assertEquals(FullSyncResult.ServerError::class.java, fullSync())
        assertEquals(HistorySyncResult.ServerError::class.java, historySync())
        server.stop()
        assertEquals(FullSyncResult.NetworkError::class.java, fullSync())
        assertEquals(HistorySyncResult.NetworkError::class.java, historySync())
        assertEquals(1, factory.groupDBAdapter.getItemByLocalId(1).status)
    }

    @Test
    fun signedOutTheFullSyncIsSkippedAndTheHistoryLoadCancelled() {
        signIn(null)
        val fullSync = BeforeNewCryptoFullSync(factory.syncServiceHelper)
        // Signed out, the full sync is skipped and the history load is cancelled. The same
        // full-sync object then succeeds once signed in again.
        assertEquals(FullSyncResult.Skipped::class.java, fullSync(fullSync))
        assertEquals(HistorySyncResult.Cancelled::class.java, historySync())
        signIn(account.apiKey)
        assertEquals(FullSyncResult.Success::class.java, fullSync(fullSync))
    }

    @Test
    fun cancelledWaitsLeaveNoListenerBehind() {
        val fullSync = BeforeNewCryptoFullSync(factory.syncServiceHelper)
        val historySync = BeforeNewCryptoHistorySync(factory.syncServiceHelper)
        // UNDISPATCHED runs each wait on this thread up to its first suspension before cancel is
        // called. The same two objects are then awaited twice more, and each run must end in
        // Success.
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { fullSync.awaitFullSync() }.cancel()
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { historySync.awaitHistorySync() }.cancel()
        repeat(2) {
            assertEquals(FullSyncResult.Success::class.java, fullSync(fullSync))
            assertEquals(HistorySyncResult.Success::class.java, historySync(historySync))
        }
    }
}

package com.server.auditor.ssh.client.synchronization

import android.os.Looper
import com.server.auditor.ssh.client.app.SAFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private fun idleUntil(done: () -> Boolean) {
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun syncManagerRunsAFullSyncThatListenersHear() {
        val answers = mutableListOf<Pair<Int, String?>>()
        SAFactory.getInstance().syncServiceHelper.addListener { code, data ->
            answers.add(code to data?.getString("bundle_action"))
        }
        SAFactory.getInstance().syncManager.startProfileAndBulkSync()
        idleUntil { answers.isNotEmpty() }
        assertEquals(listOf(-1 to "action_full_sync"), answers)
    }
}

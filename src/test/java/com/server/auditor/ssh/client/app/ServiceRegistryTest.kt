package com.server.auditor.ssh.client.app

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceRegistryTest {
    @Test
    fun dispatchersRunTheirWorkOnTheirOwnSingleThreads() = runBlocking {
        val background = (1..3).map {
            withContext(ServiceLocator2.getBackgroundDispatcher()) { Thread.currentThread() }
        }.toSet()
        val io = (1..3).map { withContext(ServiceLocator2.getIoDispatcher()) { Thread.currentThread() } }.toSet()
        assertEquals(1, background.size)
        assertEquals(1, io.size)
        assertNotEquals(background, io)
    }
}

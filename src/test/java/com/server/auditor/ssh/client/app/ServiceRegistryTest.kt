/*
 * Checks that ServiceLocator2 hands out one shared instance per entry. It also checks that the
 * background and IO dispatchers each run work on a single thread of their own.
 */
package com.server.auditor.ssh.client.app

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceRegistryTest {
    @Test
    fun everyEntryResolvesOnce() {
        val entries = listOf<() -> Any>(
            ServiceLocator2::getNavigator, ServiceLocator2::getNavigationController,
            ServiceLocator2::getInAppNotificationsCacheRepository, ServiceLocator2::getGroupRepository,
            ServiceLocator2::getAuthService, ServiceLocator2::getApiKeyHolder,
            ServiceLocator2::getCredentialsStore, ServiceLocator2::getSecurityRepository,
            ServiceLocator2::getDevicePasswordRecoveryApiRepository, ServiceLocator2::getCryptoKeyRepository,
            ServiceLocator2::getUserProfileSettings, ServiceLocator2::getUserProfileData,
            ServiceLocator2::getUserProfileState, ServiceLocator2::getAccountRepository,
            ServiceLocator2::getChangeUpdatedAtRepository, ServiceLocator2::getCryptoRegenerateApiRepository,
            ServiceLocator2::getMigrateToNewCryptoWithPasswordRepo, ServiceLocator2::getGson,
            ServiceLocator2::getBackgroundDispatcher, ServiceLocator2::getIoDispatcher
        )
        // Calling each getter twice must return the identical object, so every entry is created
        // once and then reused.
        for (entry in entries) assertSame(entry(), entry())
    }

    @Test
    fun dispatchersRunTheirWorkOnTheirOwnSingleThreads() = runBlocking {
        // Collects the thread of three separate switches into the dispatcher as a set. A set of
        // size 1 means all three ran on the same thread.
        val background = (1..3).map {
            withContext(ServiceLocator2.getBackgroundDispatcher()) { Thread.currentThread() }
        }.toSet()
        val io = (1..3).map { withContext(ServiceLocator2.getIoDispatcher()) { Thread.currentThread() } }.toSet()
        assertEquals(1, background.size)
        assertEquals(1, io.size)
        // Comparing the two one-element sets shows that background and IO work run on different
        // threads.
        assertNotEquals(background, io)
    }
}

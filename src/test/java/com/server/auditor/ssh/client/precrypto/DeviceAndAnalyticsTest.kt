package com.server.auditor.ssh.client.precrypto

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.precrypto.device.MobileDeviceFactory
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceAndAnalyticsTest {
    @Test
    fun deviceRecordCarriesThePushTokenFromStorage() {
        val storage = TermiusStorage.getInstance().keyValueStorage
        storage.putBytes("66636D5F707573685F746F6B656E", "push-token".toByteArray())
        val device = MobileDeviceFactory(MobileDeviceHelper(), storage).buildMobileDevice()
        assertEquals("push-token", device.pushToken)
    }
}

/*
 * Three small checks run under Robolectric. MobileDeviceFactory copies a token from key-value
 * storage into the device record. AppPackageProvider reports the application's own package name.
 * PasswordFlowAnalytics steps reach the tracker, whose output is read back from the log under the
 * tag "Analytics".
 */
package com.server.auditor.ssh.client.precrypto

import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.precrypto.device.AppPackageProvider
import com.server.auditor.ssh.client.precrypto.device.MobileDeviceFactory
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeviceAndAnalyticsTest {
    @Test
    fun deviceRecordCarriesThePushTokenFromStorage() {
        val storage = TermiusStorage.getInstance().keyValueStorage
        // The token goes in under this key name as it stands; the factory reads it from the same
        // storage instance.
        storage.putBytes("66636D5F707573685F746F6B656E", "push-token".toByteArray())
        val device = MobileDeviceFactory(MobileDeviceHelper(), storage).buildMobileDevice()
        assertEquals("push-token", device.pushToken)
        assertEquals("1.0", device.appVersion)
    }

    @Test
    fun packageNameIsTheApplicationsOwn() {
        val app = RuntimeEnvironment.getApplication() as TermiusApplication
        assertEquals("com.server.auditor.ssh.client", AppPackageProvider(app).packageName)
    }

    @Test
    fun passwordFlowStepsReachTheTracker() {
        // Clears earlier log lines so that only this test's two events are read.
        ShadowLog.clear()
        val analytics = PasswordFlowAnalytics(AnalyticsTracker.getInstance())
        analytics.trackAnswerNo()
        analytics.trackForgotPassword()
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        // Events appear in call order, each as its name followed by the value in brackets.
        assertEquals(listOf("YesNoAnswer [NO]", "PasswordFlowStep [FORGOT_PASSWORD]"), events)
    }
}

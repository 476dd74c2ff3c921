/*
 * Decides, when the app starts or goes to the background, whether to show the PIN screen or mark
 * the app unlocked. A lock counts as configured when any of three stored hashes differs from its
 * disabled marker. The encoded app-locked flag, the unlock time in wall-clock milliseconds and the
 * timeout in minutes then decide whether lockIfNeeded opens PinScreenActivity. onAppBackground and
 * initLockState restamp the unlock time while the app is not locked, which restarts the inactivity
 * window. Every method works on the TermiusStorage key-value storage.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Context
import android.content.Intent
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.utils.SyncUtils
import org.apache.commons.lang3.math.NumberUtils

class PinLockManager {

    private fun hasLockPattern(keyValueStorage: KeyValueStorage): Boolean {
        val intentCode = keyValueStorage.getBytes(
            "70696E5F73637265656E5F6C6F636B5F636F6465",
            lockPatternFallback)
        // Reports a pattern unless the stored value equals the SHA-1 of the disabled marker; the
        // fallback default also counts as set.
        return !intentCode.contentEquals(EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray()) || intentCode.contentEquals(lockPatternFallback)
    }

    private fun hasPinCode(keyValueStorage: KeyValueStorage): Boolean {
        val intentCode = keyValueStorage.getBytes(
            "70696E5F73637265656E5F696E74656E745F636F6465",
            pinCodeSentinel)
        // Same rule as the pattern check, but against the SHA-256 of the disabled PIN marker.
        return !intentCode.contentEquals(EncryptionUtil.getSHA256("disabled_pin_code").toByteArray()) || intentCode.contentEquals(pinCodeSentinel)
    }

    private fun hasPinCode6(keyValueStorage: KeyValueStorage): Boolean {
        val intentCode = keyValueStorage.getBytes(
            "365F6C656E6774685F70696E5F636F6465",
            pinCode6Sentinel)
        // Same rule again, for the six-digit PIN key and its own SHA-256 disabled marker.
        return !intentCode.contentEquals(EncryptionUtil.getSHA256("disabled_pin_code_6_length").toByteArray()) || intentCode.contentEquals(pinCode6Sentinel)
    }

    fun lockIfNeeded(context : Context){
        val keyValueStorage = TermiusStorage.getInstance().getKeyValueStorage()

        fun launchPinScreen() {
            // Stores the locked flag before opening the screen, so later lockIfNeeded or
            // onAppBackground calls read the app as locked. NEW_TASK is required to start an
            // activity from an application context.
            val appLock = PinCodeValueEncoder.encode(true, "6170705F6C6F636B6564")
            keyValueStorage.putBytes("6170705F6C6F636B6564", appLock.toByteArray())
            val applicationContext = context.applicationContext
            val intent = Intent(
                applicationContext,
                PinScreenActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "pin_screen_action_enter"
            context.applicationContext.startActivity(intent)
        }

        fun unlockApp() {
            // Clears the locked flag and stamps the current time, which starts the next inactivity
            // window.
            val appLock = PinCodeValueEncoder.encode(false, "6170705F6C6F636B6564")
            keyValueStorage.putBytes("6170705F6C6F636B6564", appLock.toByteArray())
            keyValueStorage.putBytes(
                "6170705F756E6C6F636B5F74696D65",
                System.currentTimeMillis().toString().toByteArray())
        }
        val timeNow = System.currentTimeMillis()
        // Timeout in minutes, normalized through a parse so that invalid values become "0"
        val pinLockTimeout = NumberUtils.toLong(keyValueStorage.getBytes(
            "70696E5F636F64655F74696D65",
            "0".toByteArray()).toString(charset("UTF-8")), 0L).toString()
        val isAppLockedValue = keyValueStorage.getBytes(
            "6170705F6C6F636B6564",
            PinCodeValueEncoder.encode(true, "6170705F6C6F636B6564").toByteArray())
            .toString(charset("UTF-8"))
        val isAppLocked = PinCodeValueEncoder.verify(isAppLockedValue, "6170705F6C6F636B6564", true)
        val lockTime = keyValueStorage.getBytes(
            "6170705F756E6C6F636B5F74696D65", "0".toByteArray()
        ).toString(charset("UTF-8"))
        val activationTime = NumberUtils.toLong(lockTime, 0L)
        // With an unlock stamp of 1,000,000 ms and a timeout of 5, the window ends at 1,300,000; a
        // missing or invalid timeout parses to 0, so any later time has expired.
        val inactivityCounter = activationTime + pinLockTimeout.toInt() * 60000L
        val vault = TermiusStorage.getInstance()
        // Binds SyncModeSwitch only for a logged-in account with sync enabled.
        if (vault.isSyncEnabled() && vault.isLoggedIn()) {
            SyncUtils.bindSyncMode(SyncModeSwitch)
        }
        // Enters the lock branch when the flag reads locked, the PIN screen is already visible, or
        // the window has expired; with no lock configured the app is unlocked anyway.
        if (isAppLocked || TermiusApplication.isPinScreenVisible() || timeNow >= inactivityCounter ) {
            if (hasAnyLock(keyValueStorage)) {
                // A timeout of 31 unlocks the app instead of opening the PIN screen.
                if (pinLockTimeout != "31") {
                    launchPinScreen()
                    return
                }
                unlockApp()
                return
            }
            unlockApp()
        } else {
            unlockApp()
        }
    }

    fun hasAnyLock(keyValueStorage: KeyValueStorage): Boolean
    {
        // Short-circuits left to right, so later keys are read only while earlier checks find no
        // lock.
        return hasPinCode(keyValueStorage) || hasPinCode6(keyValueStorage) || hasLockPattern(keyValueStorage)
    }

    fun onAppBackground(context : Context){
        val vault = TermiusStorage.getInstance()
        val keyValueStorage = vault.getKeyValueStorage()
        val appLock = keyValueStorage.getBytes(
            "6170705F6C6F636B6564",
            PinCodeValueEncoder.encode(true, "6170705F6C6F636B6564").toByteArray())
            .toString(charset("UTF-8"))
        val isAppAutoLocked = PinCodeValueEncoder.verify(appLock, "6170705F6C6F636B6564", true)

        if (!isAppAutoLocked ) {
            // Set new activation time only if app in session
            keyValueStorage.putBytes("6170705F756E6C6F636B5F74696D65", System.currentTimeMillis().toString().toByteArray())
        }
        else {
            // An already locked app goes through the full check, which can reopen the PIN screen.
            lockIfNeeded(context)
        }
    }

    /**
     * Restamps the unlock time at start-up unless all three keys hold their disabled markers or
     * the app is still flagged locked.
     */
    fun initLockState(context : Context) {
        val vault = TermiusStorage.getInstance()
        val keyValueStorage = vault.getKeyValueStorage()

        val pinScreenIntentCodeHashKey = keyValueStorage.getBytes("70696E5F73637265656E5F696E74656E745F636F6465", intentCodeSentinel)
        val screenLockCodeHashKey = keyValueStorage.getBytes("70696E5F73637265656E5F6C6F636B5F636F6465", lockPatternSentinel)
        val pinCodeLengthKey = keyValueStorage.getBytes("365F6C656E6774685F70696E5F636F6465", pinCode6LengthSentinel)

        if (pinScreenIntentCodeHashKey.contentEquals(EncryptionUtil.getSHA256("disabled_pin_code").toByteArray())
                && pinCodeLengthKey.contentEquals(EncryptionUtil.getSHA256("disabled_pin_code_6_length").toByteArray())
                && screenLockCodeHashKey.contentEquals(EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray())){
            return
        }

        val appLock = keyValueStorage.getBytes(
            "6170705F6C6F636B6564",
            PinCodeValueEncoder.encode(true, "6170705F6C6F636B6564").toByteArray())
            .toString(charset("UTF-8"))
        val isAppAutoLocked = PinCodeValueEncoder.verify(appLock, "6170705F6C6F636B6564", true)
        if (!isAppAutoLocked){
            keyValueStorage.putBytes("6170705F756E6C6F636B5F74696D65", System.currentTimeMillis().toString().toByteArray())
        }
    }
    /**
     * Called with a Boolean by SyncUtils.bindSyncMode: true starts a profile and bulk sync, false
     * sets the sync mode to offline.
     */
    object SyncModeSwitch : Function1<Boolean, Unit>{
        private fun switchSyncMode(value : Boolean) {
            if (value) {
                val saFactory = SAFactory.getInstance()
                saFactory.getSyncManager().startProfileAndBulkSync()
            }
            else {
                val vault = TermiusStorage.getInstance()
                vault.getSyncSettings().setSyncMode("offline")
            }
        }

        override fun invoke(value: Boolean) {
            switchSyncMode(value)
        }
    }

    companion object {
        /**
         * Defaults for absent keys; none can equal a disabled-marker hash, so an absent key never
         * counts as disabled.
         */
        private val intentCodeSentinel = byteArrayOf(-1, -2, -3)
        private val pinCodeSentinel = byteArrayOf(-1, -1, -1, -1)
        private val pinCode6LengthSentinel = byteArrayOf(-1, -2, -3, -3, -2, -1)
        private val pinCode6Sentinel= byteArrayOf(-1, -1, -1, -1, -1, -1)
        private val lockPatternFallback  = byteArrayOf(-2, -2, -2, -2, -3)
        private val lockPatternSentinel= byteArrayOf(-2, -1, -3)
    }
}

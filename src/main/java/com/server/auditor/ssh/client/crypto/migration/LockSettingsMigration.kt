/*
 * Moves lock settings from the main repository into encrypted key-value storage. The storage is
 * built for the API level recorded in the encryption repository, or for the running one if none is
 * recorded. First it makes sure the pin-code entry and the lock-pattern entry both hold a value,
 * filling the empty ones with fixed disabled markers. Then it copies four settings, read under
 * decoded names, into storage under their hex names, encoding the two booleans with
 * PinCodeValueEncoder. Last, it removes six entries from the main repository in one edit.
 */
package com.server.auditor.ssh.client.crypto.migration

import android.os.Build

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorageBuilder
import com.server.auditor.ssh.client.pincode.PinCodeValueEncoder

import java.security.KeyStore
import java.util.Arrays

class LockSettingsMigration : KeyStoreMigration {

    override fun migrate(
        keyStore: KeyStore?,
        encryptionKeyValueRepository: SensitiveKeyValueRepository,
        mainKeyValueRepository: SensitiveKeyValueRepository
    ) {
        val disabledPinCodeValue = "disabled_pin_code"
        // These hashes of fixed strings are the markers written for a disabled pin code and a
        // disabled lock pattern.
        val disabledPinCode = EncryptionUtil.getSHA256(disabledPinCodeValue)
        val disabledLockPattern = "disabled_lock_pattern"
        val disabledLockPatternHexKey = EncryptionUtil.getSHA1(disabledLockPattern)

        // The level saved under encrypted_storage_api_int picks how the storage is built. When no
        // level was saved, it falls back to the running SDK.
        val storage = KeyValueStorageBuilder().build(keyStore, encryptionKeyValueRepository,
            encryptionKeyValueRepository.getInt("encrypted_storage_api_int", Build.VERSION.SDK_INT)
        )

        val pinScreenIntentCodeValue = "70696E5F73637265656E5F696E74656E745F636F6465"
        val pinScreenLockCodeValue = "70696E5F73637265656E5F6C6F636B5F636F6465"
        val codeValue = storage.getBytes(pinScreenIntentCodeValue, "".toByteArray())
        val lockValue = storage.getBytes(pinScreenLockCodeValue, "".toByteArray())
        // If only the code is set, the lock entry gets the disabled marker. If the lock is set,
        // the code entry is written with the disabled pin marker, whether or not it held a value.
        // If neither is set, both entries get markers.
        if (!Arrays.equals(codeValue, "".toByteArray()) && Arrays.equals(
                lockValue,
                "".toByteArray()
            )
        ) {
            storage.putBytes(pinScreenLockCodeValue, disabledLockPatternHexKey.toByteArray())
        } else if (!Arrays.equals(lockValue, "".toByteArray())) {
            storage.putBytes(pinScreenIntentCodeValue, disabledPinCode.toByteArray())
        } else {
            storage.putBytes(pinScreenIntentCodeValue, disabledPinCode.toByteArray())
            storage.putBytes(pinScreenLockCodeValue, disabledLockPatternHexKey.toByteArray())
        }

        // Keys in the main repository are stored as hex-encoded names.
        val appUnlockingTimeKey = "6170705F756E6C6F636B5F74696D65"
        // The main repository is read, and encrypted storage written, under these names as written.
        val unlockTime =
            mainKeyValueRepository.getLong(String(EncryptionUtil.hexStringToByteArray(appUnlockingTimeKey), Charsets.UTF_8), 0)
        val pinCodeTimeKey = "70696E5F636F64655F74696D65"
        // A missing or null value falls back to "5".
        val pinCodeTime = mainKeyValueRepository.getString(String(EncryptionUtil.hexStringToByteArray(pinCodeTimeKey), Charsets.UTF_8), "5") ?: "5"
        val lockedKey = "6170705F6C6F636B6564"
        val isLocked = mainKeyValueRepository.getBoolean(String(EncryptionUtil.hexStringToByteArray(lockedKey), Charsets.UTF_8), false)
        val isFingerprintEnabledKey = "7573655F746F7563685F6964"
        val isFingerprintEnabled = mainKeyValueRepository.getBoolean(String(EncryptionUtil.hexStringToByteArray(isFingerprintEnabledKey), Charsets.UTF_8), false)

        // The unlock time is stored as decimal text, for example "0" when none was saved.
        storage.putBytes(appUnlockingTimeKey, unlockTime.toString().toByteArray())
        storage.putBytes(lockedKey, PinCodeValueEncoder.encode(isLocked, lockedKey).toByteArray())
        storage.putBytes(isFingerprintEnabledKey, PinCodeValueEncoder.encode(isFingerprintEnabled, isFingerprintEnabledKey).toByteArray())
        // A stored "21" resets both lock entries to the disabled markers, overwrites the
        // fingerprint flag written above with false, and stores "5". Any other value, such as
        // "10", is copied as is.
        if (pinCodeTime == "21") {
            storage.putBytes(pinScreenIntentCodeValue, disabledPinCode.toByteArray())
            storage.putBytes(pinScreenLockCodeValue, disabledLockPatternHexKey.toByteArray())
            storage.putBytes(isFingerprintEnabledKey, PinCodeValueEncoder.encode(false, isFingerprintEnabledKey).toByteArray())
            storage.putBytes(pinCodeTimeKey, "5".toByteArray())
        } else {
            storage.putBytes(pinCodeTimeKey, pinCodeTime.toByteArray())
        }
        // The old entries are removed only after every write to storage above. Two of the removed
        // names are never read in this method.
        mainKeyValueRepository.edit()
            .remove(String(EncryptionUtil.hexStringToByteArray(appUnlockingTimeKey), Charsets.UTF_8))
            .remove(String(EncryptionUtil.hexStringToByteArray(pinCodeTimeKey), Charsets.UTF_8))
            .remove(String(EncryptionUtil.hexStringToByteArray(isFingerprintEnabledKey), Charsets.UTF_8))
            .remove(String(EncryptionUtil.hexStringToByteArray("7573655F70696E5F636F6465"), Charsets.UTF_8))
            .remove(String(EncryptionUtil.hexStringToByteArray("7573655F6C6F636B5F7061747465726E"), Charsets.UTF_8))
            .remove(String(EncryptionUtil.hexStringToByteArray(lockedKey), Charsets.UTF_8))
            .apply()
    }

}

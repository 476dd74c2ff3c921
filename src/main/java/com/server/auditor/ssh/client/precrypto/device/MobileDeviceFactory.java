/*
 * Builds a fresh MobileDevice for the sync API on each call. Descriptive fields come from
 * MobileDeviceHelper, the push token is read as bytes from KeyValueStorage, and the device is
 * always marked active.
 */
package com.server.auditor.ssh.client.precrypto.device;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class MobileDeviceFactory {
    private final MobileDeviceHelper deviceInfoHelper;
    private final KeyValueStorage keyValueStorage;

    public MobileDeviceFactory(MobileDeviceHelper deviceInfoHelper, KeyValueStorage keyValueStorage) {
        Intrinsics.checkParameterIsNotNull(deviceInfoHelper, "deviceInfoHelper");
        Intrinsics.checkParameterIsNotNull(keyValueStorage, "keyValueStorage");
        this.deviceInfoHelper = deviceInfoHelper;
        this.keyValueStorage = keyValueStorage;
    }

    public final MobileDevice buildMobileDevice() {
        MobileDevice device = new MobileDevice();
        device.setName(deviceInfoHelper.getName());
        device.setSubName(deviceInfoHelper.getSubName());
        device.setToken(deviceInfoHelper.getToken());
        device.setOsVersion(deviceInfoHelper.getOsVersion());
        device.setMobileType(deviceInfoHelper.getType());
        device.setAppVersion(deviceInfoHelper.getAppVersion());
        // Every device built here is reported as active.
        device.setActive(true);
        // Read under a fixed storage key; when nothing is stored, the empty default array yields
        // an empty push token string.
        byte[] pushTokenBytes = this.keyValueStorage.getBytes("66636D5F707573685F746F6B656E", new byte[0]);
        // Bytes are decoded as UTF-8, so the token round-trips only if it was stored in that
        // encoding.
        device.setPushToken(new String(pushTokenBytes, Charsets.UTF_8));
        return device;
    }
}

package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.DevicePasswordRecoveryApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds DevicePasswordRecoveryApiRepository, which getSyncAdapter returns. Resolving it also
 * resolves the api key holder, background dispatcher and Gson entries.
 */
final class SyncAdapterProvider extends Lambda<DevicePasswordRecoveryApiRepository>
        implements Function0<DevicePasswordRecoveryApiRepository> {
    public static final SyncAdapterProvider INSTANCE = new SyncAdapterProvider();

    SyncAdapterProvider() {
        super(0);
    }

    @Override
    public final DevicePasswordRecoveryApiRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new DevicePasswordRecoveryApiRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}

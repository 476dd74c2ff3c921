/*
 * Builds a separate DevicePasswordRecoveryApiRepository on each invoke from three ServiceLocator2
 * entries, keeping nothing between calls.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.DevicePasswordRecoveryApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds DevicePasswordRecoveryApiRepository, which getDevicePasswordRecoveryApiRepository returns. Resolving it also
 * resolves the api key holder, background dispatcher and Gson entries.
 */
final class DevicePasswordRecoveryApiRepositoryProvider extends Lambda<DevicePasswordRecoveryApiRepository>
        implements Function0<DevicePasswordRecoveryApiRepository> {
    /**
     * Stateless shared instance, used by callers that need the provider as a Function0.
     */
    public static final DevicePasswordRecoveryApiRepositoryProvider INSTANCE = new DevicePasswordRecoveryApiRepositoryProvider();

    DevicePasswordRecoveryApiRepositoryProvider() {
        super(0);
    }

    @Override
    public final DevicePasswordRecoveryApiRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // The order is api key holder, background dispatcher, Gson. The three getters run in that
        // order because Java evaluates arguments left to right.
        return new DevicePasswordRecoveryApiRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}

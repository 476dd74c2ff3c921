/*
 * Supplies a new CryptoKeyRepository on each invoke, passing it ServiceLocator2's api key holder
 * and background dispatcher. The provider itself keeps no state.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds CryptoKeyRepository, which getCryptoKeyRepository returns. It uses the api key
 * holder and background dispatcher entries.
 */
final class CryptoKeyRepositoryProvider extends Lambda<CryptoKeyRepository>
        implements Function0<CryptoKeyRepository> {
    public static final CryptoKeyRepositoryProvider INSTANCE = new CryptoKeyRepositoryProvider();

    CryptoKeyRepositoryProvider() {
        super(0);
    }

    @Override
    public final CryptoKeyRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // The holder comes first and the dispatcher second. Both are read from ServiceLocator2 at
        // call time and are not stored in the provider.
        return new CryptoKeyRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository;

import v.c0.c.a;

/**
 * Builds CryptoKeyRepository, which getSyncStatus returns despite the name. It uses the api key
 * holder and background dispatcher entries.
 */
final class SyncStatusProvider extends v.c0.d.l<CryptoKeyRepository> implements a<CryptoKeyRepository> {
    public static final SyncStatusProvider INSTANCE = new SyncStatusProvider();

    SyncStatusProvider() {
        super(0);
    }

    @Override
    public final CryptoKeyRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new CryptoKeyRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

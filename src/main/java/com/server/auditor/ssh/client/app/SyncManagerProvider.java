package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.CryptoRegenerateApiRepository;

import v.c0.c.a;

/**
 * Builds CryptoRegenerateApiRepository, which getSyncManager returns despite the name. Getting it
 * resolves the api key holder and background dispatcher entries first.
 */
final class SyncManagerProvider extends v.c0.d.l<CryptoRegenerateApiRepository>
        implements a<CryptoRegenerateApiRepository> {
    public static final SyncManagerProvider INSTANCE = new SyncManagerProvider();

    SyncManagerProvider() {
        super(0);
    }

    @Override
    public final CryptoRegenerateApiRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new CryptoRegenerateApiRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

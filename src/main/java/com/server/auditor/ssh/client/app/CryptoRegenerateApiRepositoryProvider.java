/*
 * Returns a freshly constructed CryptoRegenerateApiRepository each time it is invoked, with no
 * caching in the provider.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.precrypto.repositories.CryptoRegenerateApiRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds CryptoRegenerateApiRepository, which getCryptoRegenerateApiRepository returns. Getting it
 * resolves the api key holder and background dispatcher entries first.
 */
final class CryptoRegenerateApiRepositoryProvider extends Lambda<CryptoRegenerateApiRepository>
        implements Function0<CryptoRegenerateApiRepository> {
    /**
     * Single shared instance. It holds no fields, so reuse across callers cannot carry state from
     * one build to the next.
     */
    public static final CryptoRegenerateApiRepositoryProvider INSTANCE = new CryptoRegenerateApiRepositoryProvider();

    CryptoRegenerateApiRepositoryProvider() {
        super(0);
    }

    @Override
    public final CryptoRegenerateApiRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // The holder goes first, then the dispatcher, both read from ServiceLocator2 during this
        // call.
        return new CryptoRegenerateApiRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

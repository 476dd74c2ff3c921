package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.SecurityRepository;

import v.c0.c.a;

/**
 * Builds SecurityRepository, which getSyncService returns despite the name. It uses the api key
 * holder, background dispatcher and Gson entries.
 */
final class SyncServiceProvider extends v.c0.d.l<SecurityRepository> implements a<SecurityRepository> {
    public static final SyncServiceProvider INSTANCE = new SyncServiceProvider();

    SyncServiceProvider() {
        super(0);
    }

    @Override
    public final SecurityRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new SecurityRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}

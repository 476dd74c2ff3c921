package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository;

import v.c0.c.a;

/**
 * Builds the in-app notifications cache, which getKeyValueRepository returns despite the name. It
 * is given TermiusStorage's sensitive key-value repository and ServiceLocator2's Gson, so the Gson
 * entry is resolved first.
 */
final class KeyValueRepositoryProvider extends v.c0.d.l<InAppNotificationsCacheRepository>
        implements a<InAppNotificationsCacheRepository> {
    public static final KeyValueRepositoryProvider INSTANCE = new KeyValueRepositoryProvider();

    KeyValueRepositoryProvider() {
        super(0);
    }

    @Override
    public final InAppNotificationsCacheRepository invoke() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        v.c0.d.k.b(termiusStorage, "TermiusStorage.getInstance()");
        SensitiveKeyValueRepository sensitiveKeyValueRepository =
                termiusStorage.getSensitiveKeyValueRepository();
        v.c0.d.k.b(sensitiveKeyValueRepository,
                "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        Gson gson = ServiceLocator2.INSTANCE.getGson();
        return new InAppNotificationsCacheRepository(sensitiveKeyValueRepository,
                gson);
    }
}

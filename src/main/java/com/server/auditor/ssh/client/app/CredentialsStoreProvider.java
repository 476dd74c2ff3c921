package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.CredentialsStore;

import v.c0.c.a;

/**
 * Builds CredentialsStore over the sensitive key-value repository that TermiusStorage exposes when
 * this is invoked.
 */
final class CredentialsStoreProvider extends v.c0.d.l<CredentialsStore> implements a<CredentialsStore> {
    public static final CredentialsStoreProvider INSTANCE = new CredentialsStoreProvider();

    CredentialsStoreProvider() {
        super(0);
    }

    @Override
    public final CredentialsStore invoke() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        v.c0.d.k.b(termiusStorage, "TermiusStorage.getInstance()");
        SensitiveKeyValueRepository sensitiveKeyValueRepository =
                termiusStorage.getSensitiveKeyValueRepository();
        v.c0.d.k.b(sensitiveKeyValueRepository,
                "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        return new CredentialsStore(sensitiveKeyValueRepository);
    }
}

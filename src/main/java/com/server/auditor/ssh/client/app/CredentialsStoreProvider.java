/*
 * Builds CredentialsStore on top of the sensitive key-value repository taken from the
 * TermiusStorage singleton; it needs no other locator entry.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.CredentialsStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CredentialsStoreProvider extends Lambda<CredentialsStore>
        implements Function0<CredentialsStore> {
    public static final CredentialsStoreProvider INSTANCE = new CredentialsStoreProvider();

    CredentialsStoreProvider() {
        super(0);
    }

    @Override
    public final CredentialsStore invoke() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // Each lookup is null-checked with the text of its own expression, so a missing storage or
        // repository fails here with a message that names which call returned null.
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        SensitiveKeyValueRepository sensitiveKeyValueRepository =
                termiusStorage.getSensitiveKeyValueRepository();
        Intrinsics.checkNotNullExpressionValue(sensitiveKeyValueRepository,
                "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        return new CredentialsStore(sensitiveKeyValueRepository);
    }
}

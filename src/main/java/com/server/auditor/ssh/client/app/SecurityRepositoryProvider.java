/*
 * Supplies a newly built SecurityRepository on each invoke, keeping nothing in the provider
 * between calls.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.SecurityRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds SecurityRepository, which getSecurityRepository returns. It uses the api key
 * holder, background dispatcher and Gson entries.
 */
final class SecurityRepositoryProvider extends Lambda<SecurityRepository>
        implements Function0<SecurityRepository> {
    public static final SecurityRepositoryProvider INSTANCE = new SecurityRepositoryProvider();

    SecurityRepositoryProvider() {
        super(0);
    }

    @Override
    public final SecurityRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // The holder, the dispatcher and then Gson are fetched from ServiceLocator2 in that order
        // while this call runs. A second invoke fetches them again.
        return new SecurityRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}

/*
 * Gives a newly built MigrateToNewCryptoWithPasswordRepo on each invoke, with no state kept in the
 * provider between calls.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds MigrateToNewCryptoWithPasswordRepo, which getMigrateToNewCryptoWithPasswordRepo returns.
 * It uses the api key holder, background dispatcher and Gson entries.
 */
final class MigrateToNewCryptoWithPasswordRepoProvider extends Lambda<MigrateToNewCryptoWithPasswordRepo>
        implements Function0<MigrateToNewCryptoWithPasswordRepo> {
    /**
     * Shared stateless instance, used wherever the provider is needed as a Function0.
     */
    public static final MigrateToNewCryptoWithPasswordRepoProvider INSTANCE = new MigrateToNewCryptoWithPasswordRepoProvider();

    MigrateToNewCryptoWithPasswordRepoProvider() {
        super(0);
    }

    @Override
    public final MigrateToNewCryptoWithPasswordRepo invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // The arguments are the api key holder, background dispatcher and Gson, evaluated left to
        // right from ServiceLocator2 in that order.
        return new MigrateToNewCryptoWithPasswordRepo(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}

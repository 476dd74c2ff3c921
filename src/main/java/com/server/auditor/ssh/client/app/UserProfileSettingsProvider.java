/*
 * Builds UserProfileSettingsRepository from the shared api key holder and the single-thread
 * background dispatcher that the other profile repositories also use.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileSettingsRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileSettingsProvider extends Lambda<UserProfileSettingsRepository>
        implements Function0<UserProfileSettingsRepository> {
    public static final UserProfileSettingsProvider INSTANCE = new UserProfileSettingsProvider();

    UserProfileSettingsProvider() {
        super(0);
    }

    @Override
    public final UserProfileSettingsRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // Both arguments come from cached entries, so the first call here may build them and later
        // providers receive the same objects.
        return new UserProfileSettingsRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

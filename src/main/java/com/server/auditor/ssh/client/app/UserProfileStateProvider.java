/*
 * Builds UserProfileStateRepository with the locator's cached api key holder and background
 * dispatcher, like the data and settings repositories.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileStateRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileStateProvider extends Lambda<UserProfileStateRepository>
        implements Function0<UserProfileStateRepository> {
    public static final UserProfileStateProvider INSTANCE = new UserProfileStateProvider();

    UserProfileStateProvider() {
        super(0);
    }

    @Override
    public final UserProfileStateRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // Resolving either getter for the first time creates that entry here; otherwise the
        // already built instance is passed in.
        return new UserProfileStateRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

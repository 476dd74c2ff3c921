/*
 * Builds UserProfileDataRepository from the locator's shared api key holder and background
 * dispatcher, the same pair that GroupRepository and the other user profile repositories get.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileDataRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UserProfileDataProvider extends Lambda<UserProfileDataRepository>
        implements Function0<UserProfileDataRepository> {
    public static final UserProfileDataProvider INSTANCE = new UserProfileDataProvider();

    UserProfileDataProvider() {
        super(0);
    }

    @Override
    public final UserProfileDataRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // On first use this may create the holder and the dispatcher; entries resolved afterwards
        // reuse them.
        return new UserProfileDataRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

/*
 * Builds GroupRepository from the shared api key holder and background dispatcher, the same
 * single-thread dispatcher that AuthService and the user profile repositories receive.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.GroupRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GroupRepositoryProvider extends Lambda<GroupRepository>
        implements Function0<GroupRepository> {
    public static final GroupRepositoryProvider INSTANCE = new GroupRepositoryProvider();

    GroupRepositoryProvider() {
        super(0);
    }

    @Override
    public final GroupRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // On a first call this may also create the holder and the dispatcher.
        return new GroupRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

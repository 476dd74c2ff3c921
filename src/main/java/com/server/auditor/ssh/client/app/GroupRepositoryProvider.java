package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.GroupRepository;

import v.c0.c.a;

/**
 * Builds GroupRepository from the api key holder and background dispatcher entries. Navigator
 * depends on this entry.
 */
final class GroupRepositoryProvider extends v.c0.d.l<GroupRepository> implements a<GroupRepository> {
    public static final GroupRepositoryProvider INSTANCE = new GroupRepositoryProvider();

    GroupRepositoryProvider() {
        super(0);
    }

    @Override
    public final GroupRepository invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new GroupRepository(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher());
    }
}

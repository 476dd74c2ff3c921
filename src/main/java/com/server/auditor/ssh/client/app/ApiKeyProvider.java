package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import v.c0.c.a;

final class ApiKeyProvider extends v.c0.d.l<ApiKey> implements a<ApiKey> {
    public static final ApiKeyProvider INSTANCE = new ApiKeyProvider();

    ApiKeyProvider() {
        super(0);
    }

    @Override
    public final ApiKey invoke() {
        // Read from TermiusStorage on each invoke, so a key stored later is returned by later
        // calls.
        return TermiusStorage.getInstance().getApiKey();
    }
}

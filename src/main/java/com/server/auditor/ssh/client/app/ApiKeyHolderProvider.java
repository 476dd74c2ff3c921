package com.server.auditor.ssh.client.app;

import v.c0.c.a;

final class ApiKeyHolderProvider extends v.c0.d.l<ApiKeyHolder> implements a<ApiKeyHolder> {
    public static final ApiKeyHolderProvider INSTANCE = new ApiKeyHolderProvider();

    ApiKeyHolderProvider() {
        super(0);
    }

    @Override
    public final ApiKeyHolder invoke() {
        // Passes the provider, not a key, so the key is read only when the holder invokes it.
        return new ApiKeyHolder(ApiKeyProvider.INSTANCE);
    }
}

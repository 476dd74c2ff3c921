/*
 * A zero-argument function that returns the api key currently held by the TermiusStorage
 * singleton, read afresh on every call, with nothing cached here.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiKeyProvider extends Lambda<ApiKey> implements Function0<ApiKey> {
    public static final ApiKeyProvider INSTANCE = new ApiKeyProvider();

    ApiKeyProvider() {
        super(0);
    }

    @Override
    public final ApiKey invoke() {
        return TermiusStorage.getInstance().getApiKey();
    }
}

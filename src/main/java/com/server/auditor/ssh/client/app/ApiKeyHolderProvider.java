/*
 * Builds the ApiKeyHolder entry for ServiceLocator2, handing it the api key function itself rather
 * than a key read at build time.
 */
package com.server.auditor.ssh.client.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiKeyHolderProvider extends Lambda<ApiKeyHolder> implements Function0<ApiKeyHolder> {
    public static final ApiKeyHolderProvider INSTANCE = new ApiKeyHolderProvider();

    ApiKeyHolderProvider() {
        super(0);
    }

    @Override
    public final ApiKeyHolder invoke() {
        // A new holder on every call, but ServiceLocator2's lazy entry keeps only the first one.
        return new ApiKeyHolder(ApiKeyProvider.INSTANCE);
    }
}

package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.LoginRestInterface;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.synchronization.retrofit.UserRestInterface;

import kotlin.jvm.functions.Function0;

/**
 * Builds the REST interfaces signed with the API key that the provider gives at the time of the
 * call; null while no key is stored. The login interface needs no key.
 */
public class ApiKeyHolder {
    private final Function0<ApiKey> apiKeyProvider;

    public ApiKeyHolder(Function0<ApiKey> apiKeyProvider) {
        this.apiKeyProvider = apiKeyProvider;
    }

    public SyncRestInterface createRestInterface() {
        ApiKey apiKey = apiKeyProvider.invoke();
        return apiKey == null ? null : RetrofitHelper.INSTANCE.getAuthSyncRestInterface(apiKey);
    }

    public SyncRestInterface getRestInterface() {
        return createRestInterface();
    }

    public LoginRestInterface getLoginRestInterface() {
        return RetrofitHelper.INSTANCE.getLoginRestInterface();
    }

    public UserRestInterface getUserRestInterface() {
        ApiKey apiKey = apiKeyProvider.invoke();
        return apiKey == null ? null : RetrofitHelper.INSTANCE.getUserRestInterface(apiKey);
    }
}

package com.server.auditor.ssh.client.app;

import android.content.Context;

/**
 * The app's service factory: the local database adapters and the services built over them.
 */
public final class SAFactory {
    private static SAFactory instance;

    private final Context context;

    private SAFactory(Context context) {
        this.context = context;
    }

    static void initialize(Context context) {
        instance = new SAFactory(context);
    }

    public static SAFactory getInstance() {
        return instance;
    }
}

package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;

import v.c0.c.a;

/**
 * Plain Gson, with no custom type adapters or settings registered.
 */
final class GsonProvider extends v.c0.d.l<Gson> implements a<Gson> {
    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}

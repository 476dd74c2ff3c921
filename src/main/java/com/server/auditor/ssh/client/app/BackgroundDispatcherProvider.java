package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.g1;
import kotlinx.coroutines.j1;

import v.c0.c.a;

final class BackgroundDispatcherProvider extends v.c0.d.l<g1> implements a<g1> {
    public static final BackgroundDispatcherProvider INSTANCE =
            new BackgroundDispatcherProvider();

    BackgroundDispatcherProvider() {
        super(0);
    }

    @Override
    public final g1 invoke() {
        // One thread, so tasks submitted here run one at a time in submission order, and a long
        // task delays every later one.
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        v.c0.d.k.b(threadPool, "Executors.newFixedThreadPool(1)");
        return j1.a(threadPool);
    }
}

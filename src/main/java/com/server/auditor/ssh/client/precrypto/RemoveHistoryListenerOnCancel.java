/*
 * Cancellation handler for awaitHistorySync: when the waiting coroutine is cancelled, it
 * unregisters the HistorySyncCallback through the owner so the listener does not outlive the wait.
 */
package com.server.auditor.ssh.client.precrypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RemoveHistoryListenerOnCancel extends Lambda implements Function1 {
    final HistorySyncCallback callback;
    final BeforeNewCryptoHistorySync historySync;

    RemoveHistoryListenerOnCancel(HistorySyncCallback callback, BeforeNewCryptoHistorySync historySync) {
        super(1);
        this.callback = callback;
        this.historySync = historySync;
    }

    @Override
    public Object invoke(Object o) {
        // Generic Function1 entry point; it casts the cause and returns Unit.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable th) {
        // The cause is not used, and removal is a no-op if the callback already unregistered
        // itself.
        BeforeNewCryptoHistorySync.unregisterListener(historySync, callback);
    }
}

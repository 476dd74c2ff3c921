/*
 * Suspends a coroutine until the service finishes loading history ahead of the crypto change.
 * awaitHistorySync registers a HistorySyncCallback, stamps a random request code, starts the load
 * and installs a cancel handler, then returns either the result or the suspension marker.
 * HistorySyncCallback resumes with a HistorySyncResult once it sees its code, and
 * RemoveHistoryListenerOnCancel drops the listener if the caller is cancelled. Unlike the full
 * sync, the start call is not consulted, so the handler is always installed and there is no
 * skipped outcome.
 */
package com.server.auditor.ssh.client.precrypto;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class BeforeNewCryptoHistorySync {
    private final SyncServiceHelper syncServiceHelper;
    /**
     * Guards removeListener so completion and cancellation together unregister the callback at
     * most once.
     */
    private boolean listenerRegistered;
    /**
     * Overwritten by each call, so only the latest request's results are accepted.
     */
    private int requestCode;

    public BeforeNewCryptoHistorySync(SyncServiceHelper syncServiceHelper) {
        Intrinsics.checkParameterIsNotNull(syncServiceHelper, "syncServiceHelper");
        this.syncServiceHelper = syncServiceHelper;
    }

    public static final int getRequestCode(BeforeNewCryptoHistorySync historySync) {
        return historySync.requestCode;
    }

    public static final void unregisterListener(BeforeNewCryptoHistorySync historySync, SyncCallbackResultReceiver callback) {
        historySync.removeListener(callback);
    }

    public final Object awaitHistorySync(Continuation<? super HistorySyncResult> continuation) {
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        final HistorySyncCallback callback = new HistorySyncCallback(cancellable, this);
        // Registering before the load starts keeps an early result from being lost.
        syncServiceHelper.addListener(callback);
        listenerRegistered = true;
        // Random request code lets the callback ignore results of other requests
        requestCode = Random.Default.nextInt();
        syncServiceHelper.startLoadHistoryBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode);
        // Installed after starting; if the caller is cancelled, the listener is removed instead of
        // waiting for a result.
        cancellable.invokeOnCancellation(new RemoveHistoryListenerOnCancel(callback, this));
        // Returns the suspension marker unless the callback has already resumed the continuation.
        Object result = cancellable.getResult();
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    private void removeListener(SyncCallbackResultReceiver callback) {
        if (listenerRegistered) {
            syncServiceHelper.removeListener(callback);
            listenerRegistered = false;
        }
    }

    /**
     * ServerError takes the status code per result; the other outcomes are singletons.
     */
    public static abstract sealed class HistorySyncResult {
        private HistorySyncResult() {

        }

        public static final class Success extends HistorySyncResult {
            public static final Success INSTANCE = new Success();

            private Success() {
            }
        }

        public static final class NetworkError extends  HistorySyncResult {
            public static final NetworkError INSTANCE = new NetworkError();

            private NetworkError() {
            }
        }

        public static final class ServerError extends HistorySyncResult {
            public ServerError(int errorCode) {
            }
        }

        public static final class Cancelled extends HistorySyncResult {
            public static final Cancelled INSTANCE = new Cancelled();

            private Cancelled() {
            }
        }
    }
}

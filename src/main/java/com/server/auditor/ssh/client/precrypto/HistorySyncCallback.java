/*
 * Listens for service results and resumes the history-load wait with the first one that matches
 * the owner's current request code. Null bundles, actions other than retrieving all history and
 * foreign codes are skipped; a match unregisters the listener and resumes with the
 * HistorySyncResult for its status code.
 */
package com.server.auditor.ssh.client.precrypto;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class HistorySyncCallback implements SyncCallbackResultReceiver {
    final CancellableContinuation continuation;
    final BeforeNewCryptoHistorySync historySync;

    HistorySyncCallback(CancellableContinuation continuation, BeforeNewCryptoHistorySync historySync) {
        this.continuation = continuation;
        this.historySync = historySync;
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // Without a bundle there is no action or request code to check.
        if (resultData == null) {
            return;
        }
        // The listener is shared across service actions, so only retrieve-all-history results are
        // considered.
        if (Intrinsics.areEqual(resultData.getString("bundle_action"), "action_retrieve_all_history")) {
            int incomingRequestCode = resultData.getInt("before_new_crypto_sync_request_code");
            // Results carrying another request's code are left untouched and the listener stays
            // registered.
            if (BeforeNewCryptoHistorySync.getRequestCode(historySync) != incomingRequestCode) {
                return;
            }
            // Removes the listener through the owner, which clears listenerRegistered so the
            // cancel handler will not remove it again.
            BeforeNewCryptoHistorySync.unregisterListener(historySync, this);
            // 200 and 201 are success; -1 is Cancelled, -100 is NetworkError, and anything else,
            // say 403, becomes ServerError(403).
            if (200 <= resultCode && 201 >= resultCode) {
                Continuation target = continuation;
                BeforeNewCryptoHistorySync.HistorySyncResult.Success result = BeforeNewCryptoHistorySync.HistorySyncResult.Success.INSTANCE;
                target.resumeWith(result);
            } else if (resultCode == -1) {
                Continuation target = continuation;
                BeforeNewCryptoHistorySync.HistorySyncResult.Cancelled res = BeforeNewCryptoHistorySync.HistorySyncResult.Cancelled.INSTANCE;
                target.resumeWith(res);
            } else if (resultCode == -100) {
                Continuation target = continuation;
                BeforeNewCryptoHistorySync.HistorySyncResult.NetworkError res = BeforeNewCryptoHistorySync.HistorySyncResult.NetworkError.INSTANCE;
                target.resumeWith(res);
            } else {
                Continuation target = continuation;
                BeforeNewCryptoHistorySync.HistorySyncResult.ServerError res = new BeforeNewCryptoHistorySync.HistorySyncResult.ServerError(resultCode);
                target.resumeWith(res);
            }
        }
    }
}

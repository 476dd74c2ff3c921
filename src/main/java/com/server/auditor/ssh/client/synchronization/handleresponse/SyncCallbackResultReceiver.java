package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Hears the sync service's answers: a result code and a bundle naming the action.
 */
public interface SyncCallbackResultReceiver {
    void onServiceCallback(int resultCode, @Nullable Bundle resultData);
}

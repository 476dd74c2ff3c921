package com.server.auditor.ssh.client.synchronization;

/**
 * Starts the syncs the app runs on its own, outside any screen's wait.
 */
public class SyncManager {
    private final SyncServiceHelper syncServiceHelper;

    public SyncManager(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * Sends the records changed here, then fetches the account's records from the server and
     * stores them; listeners hear the answer
     * under "action_full_sync".
     */
    public void startProfileAndBulkSync() {
        syncServiceHelper.startFullSync();
    }
}

package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;

/**
 * Keeps hosts changed on this device, marked (status 1) for the next sync to send.
 */
public class HostApiAdapter {
    private final HostsDBAdapter hostDBAdapter;

    public HostApiAdapter(HostsDBAdapter hostDBAdapter) {
        this.hostDBAdapter = hostDBAdapter;
    }

    public void putItem(HostDBModel host) {
        host.setStatus(1);
        hostDBAdapter.save(host);
    }
}

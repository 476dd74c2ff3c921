package com.server.auditor.ssh.client.models.connections;

import android.os.Parcelable;

import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A host connection handed to an editor in a Bundle; nothing in the app makes one yet.
 */
public abstract class Connection implements Parcelable {
    private SshProperties sshProperties;

    public SshProperties getSafeSshProperties() {
        if (sshProperties == null) {
            sshProperties = new SshProperties();
        }
        return sshProperties;
    }
}

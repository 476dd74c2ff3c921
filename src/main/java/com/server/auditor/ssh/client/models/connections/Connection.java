package com.server.auditor.ssh.client.models.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A host connection handed to an editor; it travels in a Bundle with its SSH port and identity.
 */
public class Connection implements Parcelable {
    private SshProperties sshProperties;

    public Connection(SshProperties sshProperties) {
        this.sshProperties = sshProperties;
    }

    public SshProperties getSafeSshProperties() {
        if (sshProperties == null) {
            sshProperties = new SshProperties();
        }
        return sshProperties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SshProperties properties = getSafeSshProperties();
        dest.writeValue(properties.getPort());
        Identity identity = properties.getIdentity();
        dest.writeString(identity != null ? identity.getUsername() : null);
        dest.writeString(identity != null ? identity.getPassword() : null);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel source) {
            SshProperties properties = new SshProperties();
            properties.setPort((Integer) source.readValue(Integer.class.getClassLoader()));
            String username = source.readString();
            String password = source.readString();
            if (username != null || password != null) {
                properties.setIdentity(new Identity(username, password));
            }
            return new Connection(properties);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}

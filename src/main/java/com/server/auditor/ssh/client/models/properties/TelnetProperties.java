package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;

/**
 * Telnet settings as the editors show them; a null port means the default one.
 */
public class TelnetProperties {
    private Integer port;
    private Identity identity;

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}

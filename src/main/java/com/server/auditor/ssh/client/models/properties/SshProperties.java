/*
 * Plain mutable holder for one SSH configuration; every field starts null and each getter returns
 * the value as it was set.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;

/**
 * SSH settings as the editors show them; a null port means the default one.
 */
public class SshProperties {
    private Integer port;
    /**
     * The editors store null here when both user name and password are empty.
     */
    private Identity identity;
    /**
     * The SSH editor never writes this field, so it survives a round trip through the form.
     */
    private SnippetItem startupSnippet;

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

    public SnippetItem getStartupSnippet() {
        return startupSnippet;
    }

    public void setStartupSnippet(SnippetItem startupSnippet) {
        this.startupSnippet = startupSnippet;
    }
}

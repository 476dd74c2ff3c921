package com.server.auditor.ssh.client.models;

/**
 * A snippet run when a session starts; id -1 marks one that is not stored.
 */
public class SnippetItem {
    private final long id;

    public SnippetItem(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}

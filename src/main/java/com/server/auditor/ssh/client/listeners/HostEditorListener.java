package com.server.auditor.ssh.client.listeners;

/**
 * A screen shown in an editor host: the host titles itself with the screen's title.
 */
public interface HostEditorListener {
    int getTitleResId();
}

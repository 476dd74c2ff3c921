package com.server.auditor.ssh.client.fragments.editors.views;

import com.server.auditor.ssh.client.hosts.editor.protocols.SshEditor;
import com.server.auditor.ssh.client.hosts.editor.protocols.TelnetEditor;

/**
 * The protocol sections of one editor screen, built over its views.
 */
public interface EditorViewsController {
    SshEditor getSshEditor();

    TelnetEditor getTelnetEditor();
}

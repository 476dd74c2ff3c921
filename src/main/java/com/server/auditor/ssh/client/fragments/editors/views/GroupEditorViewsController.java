/*
 * Builds one SshEditor and one TelnetEditor for the group editor, both from the same activity,
 * fragment manager, parent group and root view, and hands out those same two instances on every
 * call.
 */
package com.server.auditor.ssh.client.fragments.editors.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hosts.editor.protocols.SshEditor;
import com.server.auditor.ssh.client.hosts.editor.protocols.TelnetEditor;

/**
 * The SSH and Telnet sections of the group editor.
 */
public class GroupEditorViewsController implements EditorViewsController {
    private final SshEditor sshEditor;
    private final TelnetEditor telnetEditor;

    public GroupEditorViewsController(FragmentActivity activity, FragmentManager fragmentManager,
                                      GroupDBModel parentGroup, View view) {
        // Created once here; the getters return these instances and do not build new editors.
        sshEditor = new SshEditor(activity, fragmentManager, parentGroup, view);
        telnetEditor = new TelnetEditor(activity, fragmentManager, parentGroup, view);
    }

    @Override
    public SshEditor getSshEditor() {
        return sshEditor;
    }

    @Override
    public TelnetEditor getTelnetEditor() {
        return telnetEditor;
    }
}

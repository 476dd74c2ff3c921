/*
 * Binds the SSH section of the root view to an SshProperties object. setSshProperties followed by
 * updateViews fills the fields, and getSshProperties writes them back into that same object.
 */
package com.server.auditor.ssh.client.hosts.editor.protocols;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * The SSH section of an editor. Its host chaining row is the part an editor may hide.
 */
public class SshEditor extends ConfigEditor {
    private final View chainingSection;
    /**
     * Starts as an empty object, so an editor that was never given properties still returns a
     * non-null one.
     */
    private SshProperties sshProperties = new SshProperties();

    public SshEditor(FragmentActivity activity, FragmentManager fragmentManager, GroupDBModel parentGroup, View root) {
        super(root.findViewById(R.id.expandable_ssh), R.id.ssh_port_edit_text);
        chainingSection = root.findViewById(R.id.ssh_chaining_layout);
    }

    public void setSshProperties(SshProperties sshProperties) {
        this.sshProperties = sshProperties;
    }

    public SshProperties getSshProperties() {
        // The held object itself is changed and returned, so the caller of setSshProperties sees
        // the edits. Its startup snippet is left untouched.
        sshProperties.setPort(readPort());
        sshProperties.setIdentity(readIdentity());
        return sshProperties;
    }

    public void updateViews() {
        showFields(sshProperties.getPort(), sshProperties.getIdentity());
    }

    public void setChainingHost(ChainingHost chainingHost) {
    }

    public void setSectionVisibility(int visibility) {
        chainingSection.setVisibility(visibility);
    }
}

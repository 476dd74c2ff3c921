/*
 * Mutable holder for the values of the group editor form, with public fields and no behaviour; the
 * editor's applyFormState receives one. A fresh instance describes a new, unshared group with no
 * tags.
 */
package com.server.auditor.ssh.client.groupeditor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

public class GroupFormState {
    /**
     * -1 marks a group not yet stored; saveForm reports only that case as created, and
     * saveWithSharingChecks skips the sharing confirmation for it.
     */
    public long groupId = -1;
    public GroupDBModel parentGroup;
    public Boolean backspaceType;
    public String sharingError;
    public String title;
    public String alias;
    public SshProperties sshProperties;
    public LocalProperties localProperties;
    public TelnetProperties telnetProperties;
    public ChainingHost chainingHost;
    /**
     * Starts as an empty list rather than null, so callers can add tags without a null check.
     */
    public List<TagDBModel> tags = new ArrayList<TagDBModel>();

    public boolean sharedFlag = false;
}

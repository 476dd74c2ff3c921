/*
 * Binds the Telnet section of the root view to a TelnetProperties object. setTelnetProperties
 * followed by updateViews fills it, and getTelnetProperties reads it back.
 */
package com.server.auditor.ssh.client.hosts.editor.protocols;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * The Telnet section of an editor.
 */
public class TelnetEditor extends ConfigEditor {
    /**
     * Starts as an empty object, so the getter never returns null.
     */
    private TelnetProperties telnetProperties = new TelnetProperties();

    public TelnetEditor(FragmentActivity activity, FragmentManager fragmentManager, GroupDBModel parentGroup, View root) {
        super(root.findViewById(R.id.expandable_telnet), R.id.telnet_port_edit_text);
    }

    public void setTelnetProperties(TelnetProperties telnetProperties) {
        this.telnetProperties = telnetProperties;
    }

    public TelnetProperties getTelnetProperties() {
        // Writes the current fields into the held object and returns that same object, so an empty
        // port field comes back as null.
        telnetProperties.setPort(readPort());
        telnetProperties.setIdentity(readIdentity());
        return telnetProperties;
    }

    public void updateViews() {
        showFields(telnetProperties.getPort(), telnetProperties.getIdentity());
    }
}

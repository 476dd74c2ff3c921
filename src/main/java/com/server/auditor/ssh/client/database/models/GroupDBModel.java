/*
 * Maps a group's title, parent link, config links and shared flag to and from the database through
 * the DBModel hooks. An object built from a Cursor has null SSH and Telnet properties and null
 * tags. An object built from values starts with a null parent and null config ids, shared false
 * and id -1 until the setters fill them.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.List;

/**
 * A group of hosts. A null parent makes it a root group. The SSH and Telnet properties and the
 * tags given to the constructor travel with the model for its saver and are not columns.
 */
public class GroupDBModel extends DBModel {
    private String title;
    private Long parentGroupId;
    private Long sshConfigId;
    private Long telnetConfigId;
    /**
     * Stored in the is_shared column; SQLite keeps the Boolean put here as 1 or 0, and the Cursor
     * constructor reads any nonzero value back as true.
     */
    private boolean shared;
    private SshProperties sshProperties;
    private TelnetProperties telnetProperties;
    /**
     * Not read from the Cursor, so getTags returns null on a loaded group; the tag links live in
     * tag_group.
     */
    private List<TagDBModel> tags;

    public GroupDBModel(String title, SshProperties sshProperties, TelnetProperties telnetProperties,
                        List<TagDBModel> tags) {
        this.title = title;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.tags = tags;
    }

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // These three columns may be NULL, and DBModel.getLong keeps that as null rather than a
        // number.
        parentGroupId = getLong(cursor, "parent_group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
        shared = cursor.getInt(cursor.getColumnIndexOrThrow("is_shared")) != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("parent_group_id", parentGroupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        values.put("is_shared", shared);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    public List<TagDBModel> getTags() {
        return tags;
    }
}

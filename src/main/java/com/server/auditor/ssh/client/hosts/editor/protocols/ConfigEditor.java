/*
 * Binds one protocol section's port, user name and password fields to a port and an Identity.
 * showFields writes values in, readPort and readIdentity read them back, and validate checks the
 * port. The expanded flag, set by the owner, gates both isConfigured and validation.
 */
package com.server.auditor.ssh.client.hosts.editor.protocols;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;

/**
 * The fields of one protocol's section: port, user name and password. The section counts as
 * configured while it is expanded and any field holds a value.
 */
public abstract class ConfigEditor {
    private final EditText portField;
    private final EditText usernameField;
    private final EditText passwordField;
    private final View sharedModeText;
    /**
     * False until the owner calls setExpanded, so a new editor counts as not configured.
     */
    private boolean expanded;

    protected ConfigEditor(View section, int portFieldId) {
        portField = section.findViewById(portFieldId);
        // Ids are looked up inside the section, so sections that use the same field ids keep their
        // own fields.
        usernameField = section.findViewById(R.id.username_edit_text);
        passwordField = ((TextInputLayout) section.findViewById(R.id.text_input_layout_pass)).getEditText();
        sharedModeText = section.findViewById(R.id.shared_mode_text);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * In shared mode the section notes that the team uses these settings too.
     */
    public void enableSharedMode() {
        sharedModeText.setVisibility(View.VISIBLE);
    }

    public void disableSharedMode() {
        sharedModeText.setVisibility(View.GONE);
    }

    public void setReadOnly(boolean readOnly) {
        portField.setEnabled(!readOnly);
        usernameField.setEnabled(!readOnly);
        passwordField.setEnabled(!readOnly);
    }

    public boolean isConfigured() {
        // Example: a collapsed section with text in every field gives false, and an expanded one
        // with only a password gives true.
        return expanded && !(TextUtils.isEmpty(portField.getText()) && TextUtils.isEmpty(usernameField.getText())
                && TextUtils.isEmpty(passwordField.getText()));
    }

    /**
     * An empty port means the default one; any other must be 1 to 65535.
     */
    public boolean validate() {
        // Example: "22" passes, while "0" and "70000" fail. Text too large for an int parses to
        // null and fails. An unconfigured section always passes.
        boolean valid = !isConfigured() || TextUtils.isEmpty(portField.getText())
                || (readPort() != null && readPort() >= 1 && readPort() <= 65535);
        // A null error clears one left by an earlier failed check.
        portField.setError(valid ? null : portField.getContext().getString(R.string.invalid_port));
        return valid;
    }

    protected Integer readPort() {
        try {
            return Integer.valueOf(portField.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, or a number outside the int range, comes back as null.
            return null;
        }
    }

    protected Identity readIdentity() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // Both fields empty yields null; one empty field still yields an Identity holding an empty
        // string.
        return username.isEmpty() && password.isEmpty() ? null : new Identity(username, password);
    }

    protected void showFields(Integer port, Identity identity) {
        // Null values show as empty fields, which readPort and readIdentity turn back into null.
        portField.setText(port != null ? String.valueOf(port) : "");
        usernameField.setText(identity != null ? identity.getUsername() : "");
        passwordField.setText(identity != null ? identity.getPassword() : "");
    }
}

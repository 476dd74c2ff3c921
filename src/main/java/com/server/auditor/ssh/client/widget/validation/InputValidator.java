package com.server.auditor.ssh.client.widget.validation;

import android.widget.EditText;

import androidx.annotation.StringRes;

/**
 * Checks a field's text against a rule and shows the given error on the field when it fails.
 */
public class InputValidator {
    private final EditText editText;

    public InputValidator(EditText editText) {
        this.editText = editText;
    }

    public boolean validate(@StringRes int errorMessage, StringInputRule<String> rule) {
        boolean valid = rule.isValid(editText.getText().toString());
        editText.setError(valid ? null : editText.getContext().getString(errorMessage));
        return valid;
    }
}

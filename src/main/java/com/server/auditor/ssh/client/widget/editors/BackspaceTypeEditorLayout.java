/*
 * A checkbox that writes each change of its checked state into the form state, once
 * setHostEditModel has supplied one. Changes made before that are not stored anywhere.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.server.auditor.ssh.client.groupeditor.GroupFormState;

/**
 * Whether Backspace sends Ctrl+H. The choice is kept in the form state's backspaceType field.
 */
public class BackspaceTypeEditorLayout extends AppCompatCheckBox {
    private GroupFormState hostEditModel;

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hostEditModel != null) {
                hostEditModel.backspaceType = isChecked;
            }
        });
    }

    public void setHostEditModel(GroupFormState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setBackspaceType(Boolean backspace) {
        // Null counts as unchecked. setChecked runs the listener only when the state changes, and
        // in that case the value is written into the form state if one is set.
        setChecked(backspace != null && backspace);
    }
}

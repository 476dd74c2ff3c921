/*
 * Wraps a single-line EditText that is built in code, so callers reach the text, hint, listener
 * and validator through this layout and not through the field itself. setEnabled and
 * setNextFocusForwardId are passed on to the inner field, so the whole row is disabled together
 * and forward focus skips past it.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.server.auditor.ssh.client.widget.validation.InputValidator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The name field of an editor.
 */
public class HostAliasEditorLayout extends FrameLayout {
    private final EditText aliasEditText;

    public HostAliasEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        aliasEditText = new EditText(context);
        aliasEditText.setSingleLine();
        addView(aliasEditText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setHint(int resId) {
        aliasEditText.setHint(resId);
    }

    public void setAlias(String alias) {
        aliasEditText.setText(alias);
    }

    /**
     * The text comes back untrimmed, and an empty field gives an empty string.
     */
    public String getAlias() {
        return aliasEditText.getText().toString();
    }

    /**
     * Each call adds another watcher and leaves earlier ones in place. Every listener runs after
     * any change to the text, including text set through setAlias.
     */
    public void setOnAfterTextChanged(final Function0<Unit> listener) {
        aliasEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.invoke();
            }
        });
    }

    /**
     * Each call returns a new validator bound to the inner field, so its errors show on that
     * field.
     */
    public InputValidator getValidator() {
        return new InputValidator(aliasEditText);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        aliasEditText.setEnabled(enabled);
    }

    @Override
    public void setNextFocusForwardId(int nextFocusForwardId) {
        super.setNextFocusForwardId(nextFocusForwardId);
        aliasEditText.setNextFocusForwardId(nextFocusForwardId);
    }
}

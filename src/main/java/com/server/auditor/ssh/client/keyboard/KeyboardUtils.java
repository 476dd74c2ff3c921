package com.server.auditor.ssh.client.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /**
     * Opens the keyboard for the focused view of the activity, if it still has one.
     */
    public static void showKeyboard(Activity activity) {
        View focused = activity != null ? activity.getCurrentFocus() : null;
        if (focused != null) {
            inputMethodManager(activity).showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, View focused) {
        inputMethodManager(activity).hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

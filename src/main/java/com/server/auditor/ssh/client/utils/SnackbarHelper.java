/*
 * Builds a snackbar on the given view from a string resource and duration; showing it is left to
 * the caller.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

/** Builds the app's snackbars. */
public final class SnackbarHelper {
    /**
     * Never instantiated; make is static.
     */
    private SnackbarHelper() {
    }

    public static Snackbar make(Activity activity, View view, @StringRes int text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}

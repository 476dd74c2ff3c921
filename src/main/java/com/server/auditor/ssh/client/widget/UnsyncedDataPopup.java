/*
 * The activity, text and menu item are fixed at construction. Each show call builds a new padded
 * text view in a focusable popup sized to its content and drops it below the item's view.
 */
package com.server.auditor.ssh.client.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;

/**
 * A note below a menu item telling that some data is not synced yet; a tap outside closes it.
 */
public class UnsyncedDataPopup {
    private final FragmentActivity activity;
    private final String message;
    private final MenuItem anchorItem;

    public UnsyncedDataPopup(FragmentActivity activity, String message, MenuItem anchorItem) {
        this.activity = activity;
        this.message = message;
        this.anchorItem = anchorItem;
    }

    public void show() {
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.unsynced_popup_padding);
        messageView.setPadding(padding, padding, padding, padding);
        // The last argument makes the window focusable; together with the background set next,
        // this lets a tap outside close it.
        PopupWindow popupWindow = new PopupWindow(messageView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.unsynced_popup_background)));
        // Looks up the view whose id equals the menu item's id. When the layout has no such view,
        // the popup hangs from the window's decor view instead.
        View anchor = activity.findViewById(anchorItem.getItemId());
        popupWindow.showAsDropDown(anchor != null ? anchor : activity.getWindow().getDecorView());
    }
}

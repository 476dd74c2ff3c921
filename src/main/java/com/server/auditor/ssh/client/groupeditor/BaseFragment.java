package com.server.auditor.ssh.client.groupeditor;

import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * A screen whose content scrolls when it is taller than the window.
 */
public abstract class BaseFragment extends Fragment {
    protected View wrapContentView(View contentView) {
        ScrollView scrollView = new ScrollView(contentView.getContext());
        scrollView.addView(contentView);
        return scrollView;
    }
}

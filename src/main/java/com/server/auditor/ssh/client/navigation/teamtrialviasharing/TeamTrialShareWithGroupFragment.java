/*
 * Runs the screen where the user names a new shared group and sees which hosts will go into it. In
 * onViewCreated it gets an activity-scoped TeamTrialViaSharingViewModel as its presenter and
 * registers itself as the presenter's GroupInfoView. The presenter fills the screen through
 * setGroupName, showGroupInfo and refreshGroupName. The listeners set in initView send back
 * clicks, each text edit and continue clicks back to the presenter. Views are found by id once and
 * kept in a map, which is emptied when the view is destroyed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.utils.TextEditableUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

public final class TeamTrialShareWithGroupFragment extends Fragment implements TeamTrialPresenter.GroupInfoView {
    private TeamTrialPresenter presenter;
    /**
     * Maps a view id to the View found for it. getViewById creates it on first use, and
     * onDestroyView empties it so views from a destroyed hierarchy are not handed out again.
     */
    private HashMap viewCache;

    public TeamTrialShareWithGroupFragment() {
        super(R.layout.team_trial_via_sharing_share_host_with_group_layout);
    }

    @Override
    public void refreshGroupName() {
        // noText is true for null or zero-length text. empty becomes false only when the text also
        // has a non-whitespace character: "   " leaves empty true, and "Ops" makes it false.
        boolean noText;
        MaterialEditText groupNameEditField = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
        boolean empty = true;
        CharSequence currentText = groupNameEditField.getText();
        if (currentText == null || currentText.length() == 0) {
            noText = true;
        } else {
            noText = false;
        }
        if (!noText) {
            MaterialEditText group_name_edit_field = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
            Editable text = group_name_edit_field.getText();
            if (text != null && !StringsKt.isBlank(text)) {
                empty = false;
            }
        }
        // The checker image is shown while the group name is empty or blank
        if (empty) {
            ImageView checker_image = (ImageView) getViewById(ViewIds.checker_image);
            checker_image.setVisibility(View.VISIBLE);
        } else {
            ImageView checker_image2 = (ImageView) getViewById(ViewIds.checker_image);
            checker_image2.setVisibility(View.GONE);
        }
    }

    @Override
    public void setGroupName(String str) {
        ((MaterialEditText) getViewById(ViewIds.group_name_edit_field)).setText(str);
    }

    @Override
    public void showGroupInfo(String str, int i) {
        // The header shows str as given, and the footer adds the count to a format string.
        TextView headerView = (AppCompatTextView) getViewById(ViewIds.header_text);
        headerView.setText(str);
        // Only a count of exactly 1 takes the singular string. Any other value, including 0, takes
        // the plural string: i = 3 formats suffix_hosts with 3.
        if (i == 1) {
            TextView footerView = (AppCompatTextView) getViewById(ViewIds.footer_text);
            footerView.setText(getString(R.string.team_trial_via_sharing_suffix_host, Integer.valueOf(i)));
            return;
        }
        TextView footerView2 = (AppCompatTextView) getViewById(ViewIds.footer_text);
        footerView2.setText(getString(R.string.team_trial_via_sharing_suffix_hosts, Integer.valueOf(i)));
    }

    @Override
    public void initView() {
        ((AppCompatImageView) getViewById(ViewIds.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCloseClicked();
            }
        });
        // Every edit reaches the presenter, including setText calls from setGroupName and from the
        // focus listener below. A null Editable is sent as "".
        TextView group_name_edit_field = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
        group_name_edit_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text;
                if (editable == null || (text = editable.toString()) == null) {
                    text = "";
                }
                presenter.onGroupNameChanged(text);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        ((MaterialEditText) getViewById(ViewIds.group_name_edit_field)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On gaining focus, a field that is null, empty or only whitespace is replaced by
                // the default new-group name. Text with any visible character is kept. Losing
                // focus does nothing.
                if (hasFocus) {
                    MaterialEditText groupNameEditField = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
                    CharSequence currentText = groupNameEditField.getText();
                    if (currentText != null && currentText.length() != 0) {
                        MaterialEditText group_name_edit_field = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
                        Editable text = group_name_edit_field.getText();
                        if (text != null && !StringsKt.isBlank(text)) {
                            return;
                        }
                    }
                    // Fill in the default group name when the field is empty or blank
                    String defaultName = getString(R.string.team_trial_via_sharing_default_new_shared_group_name);
                    Editable editable = TextEditableUtils.toEditable(defaultName);
                    EditText editField = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
                    editField.setText(editable);
                }
            }
        });
        ((MaterialButton) getViewById(ViewIds.continue_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onGroupNameConfirmed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The view model is scoped to the activity, so every fragment asking for this class gets
        // one instance.
        this.presenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingViewModel.class);
        // This must come after the presenter field is assigned, because the listeners set in
        // initView read that field when they fire.
        this.presenter.attachGroupInfoView(this);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super means later lookups query the fresh hierarchy if the view is
        // recreated, rather than returning views from the old one.
        clearViewCache();
    }

    /**
     * Returns the cached view, or finds it in the current root and caches it. It returns null when
     * the fragment has no view, before creation or after destruction. Callers cast and dereference
     * the result without a check, so these methods must run only while the view exists.
     */
    public View getViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

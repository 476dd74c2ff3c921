/*
 * Runs the screen where the user types a group name for sharing a host that is not in a group yet.
 * onViewCreated gets the same activity-scoped view model as presenter and registers this fragment
 * as its GroupNameView. initView wires back clicks, text edits and continue clicks to the
 * presenter, then reports the default group name as the starting value. The presenter answers
 * through setContinueEnabled and setGroupName. Views are cached by id the same way and released in
 * onDestroyView.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.HashMap;

public final class TeamTrialShareWithoutGroupFragment extends Fragment implements TeamTrialPresenter.GroupNameView {
    private TeamTrialPresenter presenter;
    private HashMap viewCache;

    public TeamTrialShareWithoutGroupFragment() {
        super(R.layout.team_trial_via_sharing_share_host_without_group_layout);
    }

    /**
     * Setting the text fires the text watcher, so the presenter receives the new name. Focus is
     * then moved to the field for editing.
     */
    @Override
    public void setGroupName(String str) {
        ((MaterialEditText) getViewById(ViewIds.group_name_edit_field)).setText(str);
        ((MaterialEditText) getViewById(ViewIds.group_name_edit_field)).requestFocus();
    }

    @Override
    public void initView() {
        // This is read once from the application context. It is sent in place of the text whenever
        // the watcher gets a null Editable.
        final String emptyText = TermiusApplication.getTermiusAppContext().getString(R.string.empty);
        ((AppCompatImageView) getViewById(ViewIds.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCloseClicked();
            }
        });
        TextView group_name_edit_field = (MaterialEditText) getViewById(ViewIds.group_name_edit_field);
        group_name_edit_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String text;
                if (editable == null || (text = editable.toString()) == null) {
                    text = emptyText;
                }
                presenter.onGroupNameChanged(text);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        ((MaterialButton) getViewById(ViewIds.continue_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onGroupNameConfirmed();
            }
        });
        // Runs after the listeners are installed. It hands the default name straight to the
        // presenter without writing it into the field itself.
        this.presenter.onGroupNameChanged(getString(R.string.team_trial_via_sharing_default_group_name));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.presenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingViewModel.class);
        // Attaching comes after assignment, because the listeners set in initView dereference the
        // presenter field.
        this.presenter.attachGroupNameView(this);
    }

    @Override
    public void setContinueEnabled(boolean z) {
        // Called by the presenter to allow or block confirming the current name.
        Button continue_button = (MaterialButton) getViewById(ViewIds.continue_button);
        continue_button.setEnabled(z);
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
        clearViewCache();
    }

    /**
     * Gives a cached view or looks it up and caches it. It returns null when no view exists, and
     * no caller here checks for that.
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

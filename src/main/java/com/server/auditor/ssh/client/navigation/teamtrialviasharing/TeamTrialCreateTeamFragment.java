/*
 * Shows the team-name screen and forwards its input to a presenter shared across the activity. On
 * view creation it fetches the activity-scoped view model, keeps it as its presenter and registers
 * itself as that presenter's TeamNameView. initView wires name edits, the back button and the
 * continue button to presenter calls. setTeamName and setContinueEnabled update the field and the
 * button. Views are found by id through a per-fragment cache that is emptied when the view is
 * destroyed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TeamTrialCreateTeamFragment extends Fragment implements TeamTrialPresenter.TeamNameView {

    /**
     * Assigned in onViewCreated; every read goes through getPresenter, which throws until then.
     */
    private TeamTrialPresenter presenter;
    private HashMap _$_findViewCache;

    /**
     * Passing the layout to Fragment's constructor lets Fragment inflate it, so no onCreateView
     * override is needed.
     */
    public TeamTrialCreateTeamFragment() {
        super(R.layout.team_trial_via_sharing_create_team_with_existing_account);
    }

    /**
     * The listeners below call this static accessor, so the field is read at event time. It throws
     * UninitializedPropertyAccessException if onViewCreated has not run. The throw null is never
     * reached because the preceding call always throws.
     */
    public static final TeamTrialPresenter getPresenter(TeamTrialCreateTeamFragment $this) {
        TeamTrialPresenter teamTrialPresenter = $this.presenter;
        if (teamTrialPresenter != null) {
            return teamTrialPresenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity. Every fragment of that activity asking for
        // this class gets the same instance, and so the same presenter state.
        ViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(TeamTrialViaSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(requir\u2026ingViewModel::class.java)");
        TeamTrialPresenter teamTrialPresenter = (TeamTrialPresenter) viewModel;
        this.presenter = teamTrialPresenter;
        if (teamTrialPresenter != null) {
            teamTrialPresenter.attachTeamNameView(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void initView() {
        // This string is the fallback for a null Editable, so the presenter always receives a
        // non-null name.
        final String empty = TermiusApplication.getTermiusAppContext().getString(R.string.empty);
        Intrinsics.checkExpressionValueIsNotNull(empty, "TermiusApplication.getTe\u2026getString(R.string.empty)");
        TextView nameEditField = (MaterialEditText) _$_findCachedViewById(ViewIds.team_name_edit_field);
        Intrinsics.checkExpressionValueIsNotNull(nameEditField, "team_name_edit_field");
        nameEditField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String it;
                // Runs after every edit, including programmatic ones such as setTeamName, and
                // sends the whole current text rather than the change.
                TeamTrialPresenter presenter = getPresenter(TeamTrialCreateTeamFragment.this);
                if (s == null || (it = s.toString()) == null) {
                    it = empty;
                }
                presenter.onTeamNameChanged(it);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.back_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        getPresenter(TeamTrialCreateTeamFragment.this).onBackClicked();
                    }
                });
        ((MaterialButton) _$_findCachedViewById(ViewIds.continue_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        getPresenter(TeamTrialCreateTeamFragment.this).onSubmitClicked();
                    }
                });
    }

    @Override
    public void setTeamName(String name) {
        // setText fires the watcher added in initView. Once initView has run, onTeamNameChanged is
        // called back with this same name.
        Intrinsics.checkParameterIsNotNull(name, "name");
        ((MaterialEditText) _$_findCachedViewById(ViewIds.team_name_edit_field))
                .setText(name);
    }

    @Override
    public void setContinueEnabled(boolean enabled) {
        MaterialButton materialButton = (MaterialButton) _$_findCachedViewById(ViewIds.continue_button);
        Intrinsics.checkExpressionValueIsNotNull(materialButton, "continue_button");
        materialButton.setEnabled(enabled);
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops a later view hierarchy from being handed views of the
        // destroyed one.
        _$_clearFindViewByIdCache();
    }

    /**
     * Returns the view for an id from the cache and fills the cache from getView() on a miss. If
     * the fragment has no view yet, it returns null and caches nothing, so a later call can still
     * succeed.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }
}

package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.nulabinc.zxcvbn.Strength;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.widget.PasswordStrengthBar;

import java.util.HashMap;
import java.util.List;

/**
 * Screen where a new account and a team are created together. Its state lives in the
 * activity-scoped presenter, so the fields survive while this fragment's view is destroyed and
 * recreated.
 */
public final class CreateTeamWithNewAccountFragment extends Fragment implements TeamTrialPresenter.PasswordStrengthView {
    private HashMap _$_findViewCache;
    private TeamTrialPresenter presenter;

    public CreateTeamWithNewAccountFragment() {
        super(R.layout.team_trial_via_sharing_create_team_with_new_account);
    }

    /**
     * Listeners read the presenter through this at event time rather than capturing it. It returns
     * null until onViewCreated has run.
     */
    public static final TeamTrialPresenter getPresenter(CreateTeamWithNewAccountFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public void initView() {
        // Resolved once when the listeners are bound. It replaces a null Editable so the
        // presenter's setters never receive null.
        final String emptyString = TermiusApplication.getTermiusAppContext().getString(R.string.empty);
        // Every edit sends the whole current text, not a delta. Clearing the field sends an empty
        // string.
        MaterialEditText material_edit_text = (MaterialEditText) _$_findCachedViewById(ViewIds.team_name_edit_field);
        material_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Looked up on each edit, so the listener sees whatever presenter the fragment
                // holds at that moment.
                TeamTrialPresenter presenter = CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this);
                String text = editable != null ? editable.toString() : null;
                if (text == null) {
                    text = emptyString;
                }
                presenter.onTeamNameChanged(text);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        MaterialEditText material_edit_text2 = (MaterialEditText) _$_findCachedViewById(ViewIds.editTextLogin);
        material_edit_text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                TeamTrialPresenter presenter = CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this);
                String text = editable != null ? editable.toString() : null;
                if (text == null) {
                    text = emptyString;
                }
                presenter.onAccountEmailChanged(text);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        MaterialEditText material_edit_text3 = (MaterialEditText) _$_findCachedViewById(ViewIds.editTextPassword);
        material_edit_text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                TeamTrialPresenter presenter = CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this);
                String text = editable != null ? editable.toString() : null;
                if (text == null) {
                    text = emptyString;
                }
                presenter.onAccountPasswordEntered(text);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        ((MaterialButton) _$_findCachedViewById(ViewIds.continue_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this).onSubmitClicked();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this).onBackClicked();
            }
        });
    }

    @Override
    public void hideHibpCheckButton() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_check_password_hibp_events);
        // 8 is View.GONE. The view is hidden and takes no layout space, unlike INVISIBLE.
        appCompatTextView.setVisibility(8);
    }

    @Override
    public void hideHibpLeakedWarning() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_hibp_info);
        appCompatTextView.setVisibility(8);
    }

    @Override
    public void hideHibpSafeMessage() {
        hideHibpLeakedWarning();
    }

    @Override
    public void hideHibpProgress() {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.tt_hibp_checking_progress);
        linearLayout.setVisibility(8);
    }

    @Override
    public void hideFirstSuggestion() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
        appCompatTextView.setVisibility(8);
    }

    @Override
    public void hideSecondSuggestion() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
        appCompatTextView.setVisibility(8);
    }

    @Override
    public void hidePasswordWarning() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
        appCompatTextView.setVisibility(8);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // The cache must be emptied here. A recreated view would otherwise be served views from
        // the old, detached hierarchy.
        clearViewCache();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Scoped to the activity, so this fragment and the offline and oops screens share one
        // instance per activity. The presenter is stored before attachPasswordStrengthView, so anything it
        // triggers here can already use it.
        this.presenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingViewModel.class);
        this.presenter.attachPasswordStrengthView(this);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void setContinueEnabled(boolean enabled) {
        MaterialButton materialButton = (MaterialButton) _$_findCachedViewById(ViewIds.continue_button);
        materialButton.setEnabled(enabled);
    }

    /**
     * setText fires the TextWatcher added in initView, which calls presenter.onTeamNameChanged
     * again with the same text. The presenter has to tolerate that echo.
     */
    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void setTeamName(String str) {
        ((MaterialEditText) _$_findCachedViewById(ViewIds.team_name_edit_field)).setText(str);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showHibpCheckButton() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_check_password_hibp_events);
        // 0 is View.VISIBLE.
        appCompatTextView.setVisibility(0);
        ((AppCompatTextView) _$_findCachedViewById(ViewIds.tt_check_password_hibp_events)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this).onHibpCheckClick();
            }
        });
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showHibpInfo() {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_hibp_info);
        appCompatTextView.setVisibility(0);
        ((AppCompatTextView) _$_findCachedViewById(ViewIds.tt_hibp_info)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CreateTeamWithNewAccountFragment.getPresenter(CreateTeamWithNewAccountFragment.this).onHibpInfoClicked();
            }
        });
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showHibpProgress() {
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.tt_hibp_checking_progress);
        linearLayout.setVisibility(0);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void setStrengthWarning(String str) {
        // An empty string hides the warning and leaves its old text in place. A null argument
        // would throw here.
        if (!(str.length() > 0)) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
            appCompatTextView.setVisibility(8);
            return;
        }
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
        appCompatTextView2.setText(str);
        AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
        appCompatTextView3.setVisibility(0);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showPasswordStrength(Strength strength) {
        ((PasswordStrengthBar) _$_findCachedViewById(ViewIds.tt_password_strength_bar)).setStrength(strength);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showFirstSuggestion(String str) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
        // Visibility is only changed when it differs, avoiding a needless relayout. The text is
        // always set.
        if (appCompatTextView.getVisibility() != 0) {
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
            appCompatTextView2.setVisibility(0);
        }
        AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
        appCompatTextView3.setText(str);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showSecondSuggestion(String str) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
        if (appCompatTextView.getVisibility() != 0) {
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
            appCompatTextView2.setVisibility(0);
        }
        AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
        appCompatTextView3.setText(str);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void setStrengthSuggestions(List<String> list) {
        // At most two entries are shown, the first in suggestion1 and the second in suggestion2,
        // and further entries are ignored. For example, ["a", "b", "c"] shows "a" and "b".
        if (!list.isEmpty()) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
            appCompatTextView.setText(list.get(0));
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
            appCompatTextView2.setVisibility(0);
            if (list.size() > 1) {
                AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
                appCompatTextView3.setText(list.get(1));
                AppCompatTextView appCompatTextView4 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
                appCompatTextView4.setVisibility(0);
                return;
            }
            // With exactly one entry, a second suggestion left over from an earlier call is
            // hidden.
            AppCompatTextView appCompatTextView5 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
            appCompatTextView5.setVisibility(8);
            return;
        }
        // An empty list hides both suggestion slots.
        AppCompatTextView appCompatTextView6 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion1);
        appCompatTextView6.setVisibility(8);
        AppCompatTextView appCompatTextView7 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_suggestion2);
        appCompatTextView7.setVisibility(8);
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.PasswordStrengthView
    public void showPasswordWarning(String str) {
        AppCompatTextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
        if (appCompatTextView.getVisibility() != 0) {
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
            appCompatTextView2.setVisibility(0);
        }
        AppCompatTextView appCompatTextView3 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
        // Text is only reset when it changed. Setting identical text would still trigger a
        // relayout.
        if (!appCompatTextView3.getText().toString().equals(str)) {
            AppCompatTextView appCompatTextView4 = (AppCompatTextView) _$_findCachedViewById(ViewIds.tt_password_strength_warning);
            appCompatTextView4.setText(str);
        }
    }

    // Looks views up by id once and caches them until the view is destroyed.
    public View _$_findCachedViewById(int i) {
        // Created lazily on first lookup and kept for the fragment's lifetime. It is only emptied,
        // never dropped.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A null entry counts as a miss. An id absent from the layout is therefore looked up again
        // on every call.
        if (view != null) {
            return view;
        }
        // Before the view exists or after it is destroyed this returns null and caches nothing.
        // Callers must only run while the view is present.
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }
}

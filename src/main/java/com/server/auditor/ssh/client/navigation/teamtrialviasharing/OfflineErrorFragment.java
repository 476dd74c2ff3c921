package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

/**
 * Shown when the trial flow cannot reach the network. Retry and close are forwarded to the shared
 * activity-scoped presenter.
 */
public final class OfflineErrorFragment extends Fragment implements TeamTrialPresenter.NetworkErrorView {
    private HashMap _$_findViewCache;
    private TeamTrialPresenter presenter;

    public OfflineErrorFragment() {
        super(R.layout.team_trial_via_sharing_offline_error_fragment_layout);
    }

    public static final TeamTrialPresenter getPresenter(OfflineErrorFragment fragment) {
        return fragment.presenter;
    }

    @Override // com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialPresenter.NetworkErrorView
    public void initView() {
        ((MaterialButton) _$_findCachedViewById(ViewIds.retry_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                OfflineErrorFragment.getPresenter(OfflineErrorFragment.this).onRetryClicked();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                OfflineErrorFragment.getPresenter(OfflineErrorFragment.this).onBackClicked();
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so a recreated view is not served views from the destroyed hierarchy.
        clearViewCache();
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TeamTrialViaSharingViewModel viewModel = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingViewModel.class);
        // Attached before the presenter field is set. A callback fired during attach must not use
        // the presenter synchronously, because the field is still null then.
        viewModel.attachNetworkErrorView(this);
        this.presenter = viewModel;
    }

    // Looks views up by id once and caches them until the view is destroyed.
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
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

/*
 * Builds the promo screen from two copies of the promo adapter: a swiping pager with dot tabs and
 * a vertical tablet list. The continue and back buttons report to the presenter shared across the
 * activity. onViewCreated only registers the fragment as the view model's ActionView and stores it
 * as the presenter. The screen itself is assembled in onAction. Views are found through an
 * id-keyed cache that onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TeamTrialViaSharingOnboardingFragment extends Fragment implements TeamTrialPresenter.ActionView {

    private TeamTrialPresenter presenter;
    private HashMap _$_findViewCache;

    public TeamTrialViaSharingOnboardingFragment() {
        super(R.layout.team_trial_via_sharing_onboarding_fragment_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Because the view model is scoped to the activity, any fragment in that activity asking
        // for this class gets this same instance.
        TeamTrialViaSharingViewModel viewModel = new ViewModelProvider(requireActivity())
                .get(TeamTrialViaSharingViewModel.class);
        // Attaching happens before the presenter field is assigned. getPresenter only succeeds
        // once the assignment below has run.
        viewModel.attachActionView(this);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(requir\u2026agment)\n                }");
        presenter = viewModel;
    }

    @Override
    public void onAction() {
        // This method needs the fragment's view. Before onViewCreated or after onDestroyView, the
        // cached lookup returns null and the not-null checks below throw.
        TeamTrialPromoAdapter mainPagerAdapter = new TeamTrialPromoAdapter();
        ViewPager2 mainPager = (ViewPager2) _$_findCachedViewById(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager, "main_pager");
        mainPager.setAdapter(mainPagerAdapter);
        ViewPager2 mainPager2 = (ViewPager2) _$_findCachedViewById(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager2, "main_pager");
        // A limit of 3 equals the adapter's item count, so all three cards stay created while
        // swiping.
        mainPager2.setOffscreenPageLimit(3);
        ViewPager2 mainPager3 = (ViewPager2) _$_findCachedViewById(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager3, "main_pager");
        // Turning off clipping on the pager and its padding lets neighbouring cards draw outside
        // the current page's bounds. The page transformer relies on this.
        mainPager3.setClipChildren(false);
        ViewPager2 mainPager4 = (ViewPager2) _$_findCachedViewById(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager4, "main_pager");
        mainPager4.setClipToPadding(false);
        ((ViewPager2) _$_findCachedViewById(ViewIds.main_pager))
                .setPageTransformer(new ViewPager2.PageTransformer() {
                    // Pulls neighbouring pages inward by the space around the card so they stay partly visible.
                    @Override
                    public final void transformPage(View page, float position) {
                        View view = getView();
                        // The card is looked up in the fragment's whole view, not in the page. The
                        // first card_view found therefore sets the width used for every page.
                        View cardView = view != null ? view.findViewById(R.id.card_view) : null;
                        Intrinsics.checkParameterIsNotNull(page, "page");
                        if (cardView != null) {
                            // For example, with page width 1000 and card width 800, position 1
                            // moves the next page left by 200 and position -1 moves the previous
                            // page right by 200. The current page, at position 0, stays put.
                            page.setTranslationX((float) -((page.getWidth() - cardView.getMeasuredWidth()) * position));
                        }
                    }
                });
        // Creates one dot tab per pager page, with autoRefresh true so the tabs follow adapter
        // changes. The no-op strategy leaves each tab blank.
        new TabLayoutMediator((TabLayout) _$_findCachedViewById(ViewIds.dot_indicator),
                ((ViewPager2) _$_findCachedViewById(ViewIds.main_pager)),
                true,
                NoOpTabConfigurator.INSTANCE
        ).attach();
        // A second adapter instance is created, so the pager and the tablet list each own their
        // holders. Both show the same three cards.
        TeamTrialPromoAdapter tabletAdapter = new TeamTrialPromoAdapter();
        RecyclerView tabletPromoRecycler = (RecyclerView) _$_findCachedViewById(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(tabletPromoRecycler, "tablet_recycler");
        tabletPromoRecycler.setAdapter(tabletAdapter);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "tablet_recycler");
        RecyclerView contextRecycler = (RecyclerView) _$_findCachedViewById(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(contextRecycler, "tablet_recycler");
        Context context = contextRecycler.getContext();
        // LinearLayoutManager defaults to vertical, so the three cards stack top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((MaterialButton) _$_findCachedViewById(ViewIds.share_group))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        getPresenter(TeamTrialViaSharingOnboardingFragment.this).onContinueClicked();
                    }
                });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.back_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        getPresenter(TeamTrialViaSharingOnboardingFragment.this).onBackClicked();
                    }
                });
    }

    /**
     * Throws UninitializedPropertyAccessException while the presenter is unset; the throw null is
     * never reached.
     */
    public static final TeamTrialPresenter getPresenter(TeamTrialViaSharingOnboardingFragment $this) {
        TeamTrialPresenter teamTrialPresenter = $this.presenter;
        if (teamTrialPresenter != null) {
            return teamTrialPresenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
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
        _$_clearFindViewByIdCache();
    }

    /**
     * On a miss it calls findViewById on getView() and caches the result. With no view it returns
     * null and caches nothing.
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

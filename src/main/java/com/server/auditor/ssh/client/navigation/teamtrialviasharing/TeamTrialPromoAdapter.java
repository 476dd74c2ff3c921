/*
 * Feeds three fixed promo cards to a RecyclerView or a ViewPager2. onCreateViewHolder inflates one
 * card layout per holder. onBindViewHolder then chooses by position which string resources fill
 * the title and message. Only the first card also gets an image, resolved from a theme attribute.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.pincode.pattern.ThemeResolver;

import kotlin.jvm.internal.Intrinsics;

public final class TeamTrialPromoAdapter extends RecyclerView.Adapter<TeamTrialCardViewHolder> {

    @Override
    public int getItemCount() {
        // The count is fixed at three to match positions 0, 1 and 2 in onBindViewHolder. Raising
        // it without adding a branch makes binding throw.
        return 3;
    }

    @Override
    public void onBindViewHolder(TeamTrialCardViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Child views are looked up through itemView on each bind, because the holder keeps no
        // references.
        if (position == 0) {
            View view = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
            ((AppCompatTextView) view.findViewById(ViewIds.card_title))
                    .setText(R.string.create_team_promo_first_panel_title);
            View view2 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view2, "holder.itemView");
            ((AppCompatTextView) view2.findViewById(ViewIds.card_message))
                    .setText(R.string.create_team_promo_first_panel_message);
            View view3 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view3, "holder.itemView");
            SimpleDraweeView cardImage = (SimpleDraweeView) view3.findViewById(ViewIds.image);
            View view4 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view4, "holder.itemView");
            Context holderContext = view4.getContext();
            // The theme attribute is resolved against the card's own context into a resource id,
            // so the image follows the active theme.
            cardImage.setActualImageResource(ThemeResolver.ThemeAttrs.resolve(holderContext,
                    R.attr.create_team_tablet_promo_item_promo_second_image));
        } else if (position == 1) {
            // The second card sets only its title and message; this branch does not touch the
            // image view.
            View view5 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view5, "holder.itemView");
            ((AppCompatTextView) view5.findViewById(ViewIds.card_title))
                    .setText(R.string.create_team_promo_second_panel_title);
            View view6 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view6, "holder.itemView");
            ((AppCompatTextView) view6.findViewById(ViewIds.card_message))
                    .setText(R.string.create_team_promo_second_panel_message);
        } else if (position == 2) {
            View view9 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view9, "holder.itemView");
            ((AppCompatTextView) view9.findViewById(ViewIds.card_title))
                    .setText(R.string.create_team_promo_third_panel_title);
            View view10 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view10, "holder.itemView");
            AppCompatTextView cardMessage = (AppCompatTextView) view10.findViewById(ViewIds.card_message);
            cardMessage.setText(R.string.create_team_promo_third_panel_message);
        } else {
            // Any position outside 0 to 2 is rejected with an exception rather than bound to an
            // empty card.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public TeamTrialCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Passing parent with attachToRoot false gives the card the parent's layout params and
        // leaves attaching it to the RecyclerView.
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_trial_via_sharing_onboarding_card_layout, parent,
                        false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026      false\n            )");
        return new TeamTrialCardViewHolder(inflate);
    }
}

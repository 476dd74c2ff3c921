/*
 * Wraps one inflated promo card view for the adapter. It keeps no fields, so binding code finds
 * child views through itemView on every bind.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class TeamTrialCardViewHolder extends RecyclerView.ViewHolder {
    public TeamTrialCardViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }
}

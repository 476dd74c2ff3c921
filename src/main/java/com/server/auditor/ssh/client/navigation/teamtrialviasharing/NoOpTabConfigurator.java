/*
 * Supplies one shared tab configuration that leaves every tab untouched, so the mediator builds
 * plain tabs, one per pager page, with no text or icon.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import kotlin.jvm.internal.Intrinsics;

final class NoOpTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    public static final NoOpTabConfigurator INSTANCE = new NoOpTabConfigurator();

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // Only a null tab is rejected; the position is not read.
        Intrinsics.checkParameterIsNotNull(tab, "<anonymous parameter 0>");
    }
}

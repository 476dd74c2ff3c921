/*
 * Shows the screen after a team is created: the shared group's name with its host count, and a
 * list of member emails with a field for adding more. onViewCreated attaches the fragment to the
 * shared presenter, which drives it through initView, showGroupInfo, showMembers and
 * clearMemberInput. initView must run before showMembers, because that is where the list adapter
 * is built. Clicks on the add and done buttons pass the typed text or a close request back to the
 * presenter.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.hostngroups.VerticalSpacingDecoration

class TeamTrialViaSharingTeamSuccessfullyCreatedFragment :
    Fragment(R.layout.team_trial_via_sharing_team_successfully_created_layout),
    TeamTrialPresenter.TeamListView {

    private lateinit var presenter: TeamTrialPresenter
    private lateinit var adapter: InviteMembersAdapter

    override fun clearMemberInput() {
        lifecycleScope.launchWhenStarted {
            // Deferred with launchWhenStarted like the list updates, so clearing waits until the
            // fragment is started.
            requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).setText("")
        }
    }

    override fun showMembers(list: List<InviteMemberItem>) {
        lifecycleScope.launchWhenStarted {
            // Replaces the whole list and redraws every row, with no item-level diff.
            adapter.items.clear()
            adapter.items.addAll(list)
            adapter.notifyDataSetChanged()

            // Scrolls only when the list has exactly one item. The target is twice the viewport
            // height, for example 1600 for an 800-pixel view, which is past the content, so the
            // scroll view clamps it and stops at the bottom.
            if (list.size == 1) {
                val scrollView = requireView().findViewById<NestedScrollView>(ViewIds.scroll_view)
                scrollView.smoothScrollTo(0, scrollView.height * 2)
            }
        }
    }

    /**
     * Unlike the other callbacks, this runs at once without launchWhenStarted, so the view must
     * already exist when it is called.
     */
    override fun showGroupInfo(groupName: String, hostsCount: Int) {
        requireView().findViewById<AppCompatTextView>(ViewIds.group_header_text).text = groupName
        // A count of exactly 1 picks the singular string; 0 or 2 and more pick the plural one.
        if (hostsCount == 1) {
            requireView().findViewById<AppCompatTextView>(ViewIds.host_count_text).text =
                getString(R.string.team_trial_via_sharing_suffix_host, hostsCount)
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.host_count_text).text =
                getString(R.string.team_trial_via_sharing_suffix_hosts, hostsCount)
        }
    }

    override fun initView() {
        // Builds the adapter that showMembers uses; since it is lateinit, a list
        // update arriving before this call throws.
        val itemVerticalSpacing = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)

        adapter = InviteMembersAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.emails_list).apply {
            // The label is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@TeamTrialViaSharingTeamSuccessfullyCreatedFragment.adapter
            addItemDecoration(VerticalSpacingDecoration(0, itemVerticalSpacing))
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<MaterialButton>(ViewIds.done_button).setOnClickListener {
            presenter.onCloseClicked()
        }

        requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button)
            .setOnClickListener {
                // The field is read at click time, and its raw text is passed on with no trimming
                // or checks here.
                val input =
                    requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field)
                presenter.onAddAnotherMemberButtonClicked(input.text.toString())
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter =
            ViewModelProvider(requireActivity())[TeamTrialViaSharingViewModel::class.java]
        // Attached after the presenter is assigned, so the click listeners set up in initView can
        // use it.
        presenter.attachTeamListView(this)
    }
}

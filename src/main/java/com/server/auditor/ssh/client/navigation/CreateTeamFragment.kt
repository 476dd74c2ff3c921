/*
 * Fragment that serves as the passive form view of a create-team screen, with all decisions made
 * by a presenter. It inflates its layout, takes the presenter from the activity-scoped
 * ViewModelProvider and attaches itself; the presenter then drives it through the
 * CreateTeamFormView callbacks. Input flows one way: clicks and text changes go to the presenter,
 * which calls back to show or clear errors, reset the invite field, set the team name or replace
 * the invite list. The adapter is only created in initView, so showInvites needs initView to have
 * run first.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.hostngroups.VerticalSpacingDecoration

internal class CreateTeamFragment() : Fragment(), CreateTeamPresenter.CreateTeamFormView {

    private lateinit var presenter: CreateTeamPresenter
    private lateinit var adapter: EnteredEmailsAdapter

    /**
     * Replaces the adapter's contents wholesale and rebinds every row, so the list always mirrors
     * the presenter's. For example, removing position 1 of three emails leads to a two-item list
     * being passed here.
     */
    override fun showInvites(enteredEmails: List<EnteredEmail>) {
        adapter.emails.clear()
        adapter.emails.addAll(enteredEmails)
        adapter.notifyDataSetChanged()
    }

    override fun hideTeamNameError() {
        // Returns early when no error is shown, so clearing an already clear field does nothing.
        // Clearing writes an empty string rather than null.
        if (requireView().findViewById<TextInputLayout>(ViewIds.team_name_input_layout).error.isNullOrEmpty()) {
            return
        }
        requireView().findViewById<TextInputLayout>(ViewIds.team_name_input_layout).error = ""
    }

    override fun showInviteEmailError() {
        requireView().findViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).error =
            getString(R.string.create_team_new_member_email_not_empty_required)
    }

    override fun initView() {
        val emailsVerticalSpacing = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
        // The adapter reports only the row position; the presenter decides what to remove and
        // pushes the new list back through showInvites.
        adapter = EnteredEmailsAdapter {
                position -> presenter.onRemoveInviteClicked(position)
        }
        requireView().findViewById<RecyclerView>(ViewIds.entered_members_emails).also {
            it.adapter = adapter
            it.itemAnimator = DefaultItemAnimator()
            // Spacing is added below each row only, never above.
            it.addItemDecoration(VerticalSpacingDecoration(topOffset = 0, bottomOffset = emailsVerticalSpacing))
            it.layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<MaterialButton>(ViewIds.create_button).setOnClickListener {
            presenter.onCreateTeamClicked()
        }

        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).setOnClickListener {
            presenter.onBackClicked()
        }

        requireView().findViewById<MaterialEditText>(ViewIds.team_name_edit_field).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Sends the full current name on every edit, with a null Editable sent as an empty
            // string.
            override fun afterTextChanged(s: Editable?) {
                presenter.onTeamNameChanged(s?.toString() ?: "")
            }
        })

        requireView().findViewById<AppCompatTextView>(ViewIds.add_another_member_button).setOnClickListener {
            presenter.onAddInviteClicked()
        }

        requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Sends the whole field on each change; onInviteAdded's setText("") also
                // lands here as an empty string.
                presenter.onInviteEmailChanged(s?.toString() ?: "")
            }

        })
    }

    /**
     * Also clears the field's error so that an earlier message does not outlive the invite it
     * referred to.
     */
    override fun onInviteAdded() {
        requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).setText("")
        requireView().findViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).error = ""
    }

    override fun setTeamName(name: String) {
        val teamNameEditFiled = ViewIds.team_name_edit_field
        // setText fires the team-name watcher, so the presenter receives this same name back
        // through onTeamNameChanged.
        requireView().findViewById<MaterialEditText>(teamNameEditFiled).setText(name)
        // Focus and the soft keyboard are requested only for an empty name. SHOW_IMPLICIT lets the
        // system decline to open the keyboard.
        if (name.isEmpty()) {
            requireView().findViewById<MaterialEditText>(teamNameEditFiled).apply {
                this.requestFocus()

                val imm: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Shares the new-member layout with showInviteEmailError, so each message overwrites the
     * other, and hideInviteEmailError or onInviteAdded clears either one.
     */
    override fun showInvitesError() {
        requireView().findViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).error =
            getString(R.string.create_team_at_least_one_email_required)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.create_a_team_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity returns the same presenter instance across recreations of this
        // fragment within that activity.
        presenter = ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel::class.java)
        // Attaches only after the view exists, because every callback reaches its widgets through
        // requireView().
        presenter.attachCreateTeamFormView(this)
    }

    override fun hideInviteEmailError() {
        if (requireView().findViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).error.isNullOrEmpty()) {
            return
        }
        requireView().findViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).error = ""
    }

    override fun showTeamNameError() {
        requireView().findViewById<TextInputLayout>(ViewIds.team_name_input_layout).error =
            getString(R.string.create_team_team_name_is_required)
    }
}

/*
 * Shows each invited e-mail in its own row, reading straight from the public items list; every row
 * is a TextView inflated from one layout.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/** The e-mails invited so far, one row each. */
class InviteMembersAdapter : RecyclerView.Adapter<InviteMembersAdapter.Holder>() {
    /**
     * Callers edit this list in place, and RecyclerView sees changes only after a notify call.
     */
    val items = mutableListOf<InviteMemberItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.team_trial_via_sharing_member_item, parent, false)
    )

    /**
     * The item layout's root must be a TextView, or this cast throws.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as TextView).text = items[position].email
    }

    override fun getItemCount() = items.size
}

/*
 * Lists entered e-mail invites in a RecyclerView, each row showing its address and a remove
 * button. The caller owns the public emails list and its changes; a tap only reports the row's
 * position through onRemove.
 */
package com.server.auditor.ssh.client.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/** The entered invites, each with a button that removes it (onRemove gets its position). */
class EnteredEmailsAdapter(private val onRemove: (position: Int) -> Unit) :
    RecyclerView.Adapter<EnteredEmailsAdapter.Holder>() {
    val emails = mutableListOf<EnteredEmail>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.entered_email_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.entered_email).text = emails[position].email
        holder.itemView.findViewById<View>(R.id.remove_email_button).setOnClickListener {
            // adapterPosition is read at tap time rather than captured at bind, so a row moved up
            // by earlier removals reports where it is now.
            onRemove(holder.adapterPosition)
        }
    }

    override fun getItemCount() = emails.size
}

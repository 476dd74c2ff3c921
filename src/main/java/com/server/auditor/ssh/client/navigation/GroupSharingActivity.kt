/*
 * Asks whether the hosts of a group that has just become shared should be shared with the team as
 * well, and reports the answer to the fragment that opened it. start packs the group title and the
 * host ids into the intent. onCreate reads them back only to build the message, and the button
 * closes the screen with RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel

/**
 * Asks to share with the team the hosts already in a group that has just become shared. Its
 * button answers RESULT_OK; going back cancels.
 */
class GroupSharingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_sharing_activity)
        // Only the number of ids reaches the message; a missing array counts as 0 hosts.
        val hostsCount = intent.getLongArrayExtra(HOST_IDS)?.size ?: 0
        findViewById<TextView>(R.id.group_sharing_message).text =
            getString(R.string.group_sharing_message, hostsCount, intent.getStringExtra(GROUP_TITLE))
        findViewById<Button>(R.id.group_sharing_button).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        private const val GROUP_TITLE = "group_title"
        private const val HOST_IDS = "host_ids"

        fun start(fragment: Fragment, group: GroupDBModel, hostIds: Array<Long>) {
            val intent = Intent(fragment.requireContext(), GroupSharingActivity::class.java)
                .putExtra(GROUP_TITLE, group.title)
                .putExtra(HOST_IDS, hostIds.toLongArray())
            // The answer comes back to this fragment's onActivityResult under request code 779, so
            // the fragment must match that code to act on it.
            fragment.startActivityForResult(intent, 779)
        }
    }
}

/*
 * Puts a UserProfileFragment into the activity's content view, and does so on first creation only.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Hosts the account's screen. */
class UserProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation, the fragment manager restores the fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, UserProfileFragment()).commitNow()
        }
    }
}

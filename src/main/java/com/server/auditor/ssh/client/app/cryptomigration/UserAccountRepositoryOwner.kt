package com.server.auditor.ssh.client.app.cryptomigration

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.models.UserAccountState

interface UserAccountRepositoryOwner {
    /** A new live state of the account on each read. */
    val userAccountLiveData: LiveData<UserAccountState>

    fun dispose()

    /** Hears the sync service's answers: a result code and a bundle naming the action. */
    interface Callback {
        fun onServiceCallback(code: Int, data: Bundle)
    }
}

package com.server.auditor.ssh.client.fragments.hostngroups

import org.greenrobot.eventbus.EventBus

/** Tells the screens that show the account, over the EventBus, that it has changed. */
class AccountUpdateNotifier {
    object AccountUpdatedEvent

    fun notifyAccountUpdated() = EventBus.getDefault().post(AccountUpdatedEvent)
}

package com.server.auditor.ssh.client.synchronization

/** Posted on the EventBus when billing has restored a subscription to the account. */
class SubscriptionRestoredEvent

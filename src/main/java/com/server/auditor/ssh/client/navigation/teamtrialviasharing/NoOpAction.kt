/*
 * A zero-argument action that does nothing, for slots requiring a callback.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}

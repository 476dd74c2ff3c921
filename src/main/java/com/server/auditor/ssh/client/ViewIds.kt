package com.server.auditor.ssh.client

/**
 * View ids that the screens look up, one constant per id, each equal to its R.id value.
 */
object ViewIds {
}

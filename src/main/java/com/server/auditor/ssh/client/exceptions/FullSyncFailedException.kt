package com.server.auditor.ssh.client.exceptions

/** Reported when the full sync after the move to the new crypto fails. */
class FullSyncFailedException : Throwable()

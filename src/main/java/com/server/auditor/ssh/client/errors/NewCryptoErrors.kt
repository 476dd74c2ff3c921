package com.server.auditor.ssh.client.errors

// Reported to the exception logger when the check before the move to the new crypto stops.
class AlreadyMigratedError : Throwable()
class DevicesCheckError : Throwable()
class HistoryLoadError : Throwable()
class HistoryLoadFailedError : Throwable()
class SyncFailedError : Throwable()
class TeamOwnerCheckError : Throwable()

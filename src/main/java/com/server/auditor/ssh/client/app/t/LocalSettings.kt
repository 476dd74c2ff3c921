package com.server.auditor.ssh.client.app.t

/** The device's SRP session with the server; nothing in this slice opens one. */
class LocalSettings {
    fun clearSession() {
    }
}

package com.server.auditor.ssh.client.utils

import com.server.auditor.ssh.client.app.TermiusStorage

/** Calls block with true when no account is signed in (no API key is stored). */
fun checkIfNotLoggedIn(block: (Boolean) -> Unit) = block(TermiusStorage.getInstance().apiKey == null)

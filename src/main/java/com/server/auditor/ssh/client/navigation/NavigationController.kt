/*
 * Holds a sensitive key-value repository and a Gson converter, and declares no members of its own.
 */
package com.server.auditor.ssh.client.navigation

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class NavigationController(
    private val keyValueRepository: SensitiveKeyValueRepository,
    private val jsonConverter: Gson
)

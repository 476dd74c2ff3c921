/*
 * Keeps a sensitive key-value repository, given at construction, as a private value.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class CredentialsStore(private val keyValueRepository: SensitiveKeyValueRepository)

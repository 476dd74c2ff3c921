package com.server.auditor.ssh.client.app.t

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class InAppNotificationsCacheRepository(
    private val keyValueRepository: SensitiveKeyValueRepository,
    private val jsonConverter: Gson
)

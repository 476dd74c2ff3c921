package com.server.auditor.ssh.client.crypto

class PasswordChangeUseCase(private val cryptoService: ApiService, private val isEnabled: Boolean)

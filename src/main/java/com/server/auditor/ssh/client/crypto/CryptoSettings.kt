package com.server.auditor.ssh.client.crypto

class CryptoSettings

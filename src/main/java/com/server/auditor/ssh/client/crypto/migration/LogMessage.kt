/*
 * An Exception that carries only the given text as its message.
 */
package com.server.auditor.ssh.client.crypto.migration

class LogMessage(message: String) : Exception(message)

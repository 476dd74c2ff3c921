package com.server.auditor.ssh.client.crypto.bulk

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.crypto.PasswordChangeUseCase

/**
 * Turns the server's shared records into the bulk items the user keeps: each keeps its content,
 * and its server id becomes its local id, so the records still refer to one another. The records
 * are kept unencrypted, as in the local database, so the use cases have nothing to re-encrypt.
 */
open class BulkConverter(
    passwordChangeUseCase: PasswordChangeUseCase,
    exportPasswordChangeUseCase: PasswordChangeUseCase
) {
    fun toGroupBulk(group: JsonObject) = toBulk(group)

    fun toHostBulk(host: JsonObject) = toBulk(host)

    fun toSshConfigBulk(sshConfig: JsonObject) = toBulk(sshConfig)

    fun toSnippetBulk(snippet: JsonObject) = toBulk(snippet)

    fun toProxyBulk(proxy: JsonObject) = toBulk(proxy)

    fun toIdentityBulk(identity: JsonObject) = toBulk(identity)

    fun toTagBulk(tag: JsonObject) = toBulk(tag)

    protected fun toBulk(record: JsonObject): JsonObject =
        record.deepCopy().apply { add("local_id", remove("id")) }
}

/** A BulkConverter that also converts Telnet configs. */
class TelnetBulkConverter(
    passwordChangeUseCase: PasswordChangeUseCase,
    exportPasswordChangeUseCase: PasswordChangeUseCase
) : BulkConverter(passwordChangeUseCase, exportPasswordChangeUseCase) {
    fun toTelnetConfigBulk(telnetConfig: JsonObject) = toBulk(telnetConfig)
}

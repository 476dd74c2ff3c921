package com.server.auditor.ssh.client.app.login;

/**
 * The account's encryption schema: "v3" or "v5".
 */
public final class EncryptionInfo {
    public final String encryptionSchema;

    public EncryptionInfo(String encryptionSchema) {
        this.encryptionSchema = encryptionSchema;
    }
}

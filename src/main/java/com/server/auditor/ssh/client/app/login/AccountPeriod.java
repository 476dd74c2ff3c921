/*
 * Immutable start and end of one period, both kept as strings as given and never parsed here.
 */
package com.server.auditor.ssh.client.app.login;

/**
 * A billing period.
 */
public final class AccountPeriod {
    public final String from;
    public final String until;

    public AccountPeriod(String from, String until) {
        this.from = from;
        this.until = until;
    }
}

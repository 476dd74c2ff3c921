package com.server.auditor.ssh.client.app.login;

/**
 * What a login gives of the account: its trial, student plan, subscription and team, each null
 * when the account has none, and the account itself.
 */
public final class LoginResult {
    public final TrialInfo trial;
    public final StudentInfo student;
    public final SubscriptionInfo subscription;
    public final AccountInfo account;
    public final TeamInfo team;

    public LoginResult(
            TrialInfo trial, StudentInfo student, SubscriptionInfo subscription,
            AccountInfo account, TeamInfo team) {
        this.trial = trial;
        this.student = student;
        this.subscription = subscription;
        this.account = account;
        this.team = team;
    }
}

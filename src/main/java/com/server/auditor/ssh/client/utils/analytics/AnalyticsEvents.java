/*
 * Value sets that the tracker's yes/no and password flow events log.
 */
package com.server.auditor.ssh.client.utils.analytics;

public final class AnalyticsEvents {
    public enum YesNoAnswer { YES, NO }

    public enum PasswordFlowStep { BEFORE_YOU_PROCEED, ENTER_PASSWORD, FORGOT_PASSWORD, SUCCESS }

    private AnalyticsEvents() {
    }
}

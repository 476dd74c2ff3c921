/*
 * Forwards password-flow events to the AnalyticsTracker: yes/no answers go out as YesNoAnswer
 * values, each screen of the flow as a PasswordFlowStep, and start and finish through their own
 * tracker calls. It keeps no state besides the tracker, so the methods can be called in any order.
 */
package com.server.auditor.ssh.client.precrypto;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordFlowAnalytics {
    private final AnalyticsTracker avoAnalytics;

    public PasswordFlowAnalytics(AnalyticsTracker avoAnalytics) {
        Intrinsics.checkParameterIsNotNull(avoAnalytics, "avoAnalytics");
        this.avoAnalytics = avoAnalytics;
    }

    /**
     * Records the answer to a yes/no prompt; trackAnswerNo sends the opposite value through the
     * same tracker method.
     */
    public final void trackAnswerYes() {
        avoAnalytics.trackYesNoAnswer(AnalyticsEvents.YesNoAnswer.YES);
    }

    public final void trackAnswerNo() {
        avoAnalytics.trackYesNoAnswer(AnalyticsEvents.YesNoAnswer.NO);
    }

    /**
     * Each step method reports which screen of the flow was reached, through the same tracker call
     * with a different step value.
     */
    public final void trackBeforeYouProceed() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.BEFORE_YOU_PROCEED);
    }

    public final void trackEnterPassword() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.ENTER_PASSWORD);
    }

    public final void trackForgotPassword() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.FORGOT_PASSWORD);
    }

    public final void trackSuccess() {
        avoAnalytics.trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep.SUCCESS);
    }

    /**
     * Start and finish use dedicated tracker calls instead of step values.
     */
    public final void trackFlowStarted() {
        avoAnalytics.trackFlowStarted();
    }

    public final void trackFlowFinished() {
        avoAnalytics.trackFlowFinished();
    }

}

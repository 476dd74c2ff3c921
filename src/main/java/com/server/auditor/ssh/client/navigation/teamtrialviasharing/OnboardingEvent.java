/*
 * Defines a closed set of twelve onboarding events, each a stateless singleton reached through its
 * INSTANCE field. No subtype carries data, so code tells events apart only by instanceof checks or
 * by reference. Each subtype has exactly one instance, so either check gives the same answer.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

public abstract class OnboardingEvent {

    /**
     * The constructor is private, so only the classes nested here can extend the base type. No
     * other event kind can be added outside this file.
     */
    private OnboardingEvent() {}

    public static final class Initial extends OnboardingEvent {
        /**
         * This is the single instance of the event. The private constructor below stops a second
         * one from being created, so comparing against INSTANCE by reference is enough.
         */
        public static final Initial INSTANCE = new Initial();

        private Initial() {}
    }

    public static final class Intro extends OnboardingEvent {
        public static final Intro INSTANCE = new Intro();

        private Intro() {}
    }

    public static final class Reminder extends OnboardingEvent {
        public static final Reminder INSTANCE = new Reminder();

        private Reminder() {}
    }

    public static final class Authorized extends OnboardingEvent {
        public static final Authorized INSTANCE = new Authorized();

        private Authorized() {}
    }

    public static final class Unauthorized extends OnboardingEvent {
        public static final Unauthorized INSTANCE = new Unauthorized();

        private Unauthorized() {}
    }

    public static final class Completed extends OnboardingEvent {
        public static final Completed INSTANCE = new Completed();

        private Completed() {}
    }

    public static final class Closing extends OnboardingEvent {
        public static final Closing INSTANCE = new Closing();

        private Closing() {}
    }

    public static final class Closed extends OnboardingEvent {
        public static final Closed INSTANCE = new Closed();

        private Closed() {}
    }

    public static final class CreatingTeam extends OnboardingEvent {
        public static final CreatingTeam INSTANCE = new CreatingTeam();

        private CreatingTeam() {}
    }

    public static final class CreateTeamFailed extends OnboardingEvent {
        public static final CreateTeamFailed INSTANCE = new CreateTeamFailed();

        private CreateTeamFailed() {}
    }

    public static final class CreateTeamError extends OnboardingEvent {
        public static final CreateTeamError INSTANCE = new CreateTeamError();

        private CreateTeamError() {}
    }

    /**
     * Like the named events, this one carries no fields and is identified only by its class or its
     * INSTANCE.
     */
    public static final class OnboardingEvent12 extends OnboardingEvent {
        public static final OnboardingEvent12 INSTANCE = new OnboardingEvent12();

        private OnboardingEvent12() {}
    }

}

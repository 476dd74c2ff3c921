/*
 * Defines a closed set of twelve onboarding pages as stateless singletons, in the same pattern as
 * the event types beside it. These are separate types from the events. OnboardingEvent.Authorized
 * and OnboardingPage.Authorized are unrelated classes, so a check against one never matches the
 * other.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

public abstract class OnboardingPage {
    /**
     * The constructor is private, so the nested classes are the only possible subtypes and the set
     * of pages stays fixed at twelve.
     */
    private OnboardingPage() {}

    public static final class Unauthorized extends OnboardingPage {
        /**
         * This is the sole instance of the page. The private constructor blocks new ones, so a
         * reference comparison identifies the page.
         */
        public static final Unauthorized INSTANCE = new Unauthorized();

        private Unauthorized() {}
    }

    public static final class Authorized extends OnboardingPage {
        public static final Authorized INSTANCE = new Authorized();

        private Authorized() {}
    }

    public static final class Completed extends OnboardingPage {
        public static final Completed INSTANCE = new Completed();

        private Completed() {}
    }

    public static final class Closing extends OnboardingPage {
        public static final Closing INSTANCE = new Closing();

        private Closing() {}
    }

    public static final class Closed extends OnboardingPage {
        public static final Closed INSTANCE = new Closed();

        private Closed() {}
    }

    public static final class CreatingTeam extends OnboardingPage {
        public static final CreatingTeam INSTANCE = new CreatingTeam();

        private CreatingTeam() {}
    }

    public static final class CreateTeamFailed extends OnboardingPage {
        public static final CreateTeamFailed INSTANCE = new CreateTeamFailed();

        private CreateTeamFailed() {}
    }

    /**
     * The numbered pages carry no more data than the named ones. Each is told apart only by its
     * class or its INSTANCE.
     */
    public static final class OnboardingPage8 extends OnboardingPage {
        public static final OnboardingPage8 INSTANCE = new OnboardingPage8();

        private OnboardingPage8() {}
    }

    public static final class OnboardingPage9 extends OnboardingPage {
        public static final OnboardingPage9 INSTANCE = new OnboardingPage9();

        private OnboardingPage9() {}
    }

    public static final class OnboardingPage10 extends OnboardingPage {
        public static final OnboardingPage10 INSTANCE = new OnboardingPage10();

        private OnboardingPage10() {}
    }

    public static final class OnboardingPage11 extends OnboardingPage {
        public static final OnboardingPage11 INSTANCE = new OnboardingPage11();

        private OnboardingPage11() {}
    }

    public static final class OnboardingPage12 extends OnboardingPage {
        public static final OnboardingPage12 INSTANCE = new OnboardingPage12();

        private OnboardingPage12() {}
    }

}

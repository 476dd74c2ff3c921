package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

/**
 * Closed set of twelve events. The private constructor means only the nested classes below can
 * extend it.
 */
public abstract class OnboardingEvent {

    private OnboardingEvent() {}

    /**
     * Each event class has one instance, INSTANCE, and its private constructor prevents others.
     * Events can therefore be compared by identity or matched by type.
     */
    public static final class OnboardingEvent1 extends OnboardingEvent {
        public static final OnboardingEvent1 INSTANCE = new OnboardingEvent1();

        private OnboardingEvent1() {}
    }

    public static final class OnboardingEvent2 extends OnboardingEvent {
        public static final OnboardingEvent2 INSTANCE = new OnboardingEvent2();

        private OnboardingEvent2() {}
    }

    public static final class OnboardingEvent3 extends OnboardingEvent {
        public static final OnboardingEvent3 INSTANCE = new OnboardingEvent3();

        private OnboardingEvent3() {}
    }

    public static final class OnboardingEvent4 extends OnboardingEvent {
        public static final OnboardingEvent4 INSTANCE = new OnboardingEvent4();

        private OnboardingEvent4() {}
    }

    public static final class OnboardingEvent5 extends OnboardingEvent {
        public static final OnboardingEvent5 INSTANCE = new OnboardingEvent5();

        private OnboardingEvent5() {}
    }

    public static final class OnboardingEvent6 extends OnboardingEvent {
        public static final OnboardingEvent6 INSTANCE = new OnboardingEvent6();

        private OnboardingEvent6() {}
    }

    public static final class OnboardingEvent7 extends OnboardingEvent {
        public static final OnboardingEvent7 INSTANCE = new OnboardingEvent7();

        private OnboardingEvent7() {}
    }

    public static final class OnboardingEvent8 extends OnboardingEvent {
        public static final OnboardingEvent8 INSTANCE = new OnboardingEvent8();

        private OnboardingEvent8() {}
    }

    public static final class OnboardingEvent9 extends OnboardingEvent {
        public static final OnboardingEvent9 INSTANCE = new OnboardingEvent9();

        private OnboardingEvent9() {}
    }

    public static final class OnboardingEvent10 extends OnboardingEvent {
        public static final OnboardingEvent10 INSTANCE = new OnboardingEvent10();

        private OnboardingEvent10() {}
    }

    public static final class OnboardingEvent11 extends OnboardingEvent {
        public static final OnboardingEvent11 INSTANCE = new OnboardingEvent11();

        private OnboardingEvent11() {}
    }

    public static final class OnboardingEvent12 extends OnboardingEvent {
        public static final OnboardingEvent12 INSTANCE = new OnboardingEvent12();

        private OnboardingEvent12() {}
    }

}

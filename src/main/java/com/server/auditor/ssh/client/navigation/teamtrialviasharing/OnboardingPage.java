package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

/**
 * Closed set of twelve pages. The private constructor means only the nested classes below can
 * extend it.
 */
public abstract class OnboardingPage {
    private OnboardingPage() {}

    /**
     * Each page class has one instance, INSTANCE, and its private constructor prevents others.
     * Pages can therefore be compared by identity or matched by type.
     */
    public static final class OnboardingPage1 extends OnboardingPage {
        public static final OnboardingPage1 INSTANCE = new OnboardingPage1();

        private OnboardingPage1() {}
    }

    public static final class OnboardingPage2 extends OnboardingPage {
        public static final OnboardingPage2 INSTANCE = new OnboardingPage2();

        private OnboardingPage2() {}
    }

    public static final class OnboardingPage3 extends OnboardingPage {
        public static final OnboardingPage3 INSTANCE = new OnboardingPage3();

        private OnboardingPage3() {}
    }

    public static final class OnboardingPage4 extends OnboardingPage {
        public static final OnboardingPage4 INSTANCE = new OnboardingPage4();

        private OnboardingPage4() {}
    }

    public static final class OnboardingPage5 extends OnboardingPage {
        public static final OnboardingPage5 INSTANCE = new OnboardingPage5();

        private OnboardingPage5() {}
    }

    public static final class OnboardingPage6 extends OnboardingPage {
        public static final OnboardingPage6 INSTANCE = new OnboardingPage6();

        private OnboardingPage6() {}
    }

    public static final class OnboardingPage7 extends OnboardingPage {
        public static final OnboardingPage7 INSTANCE = new OnboardingPage7();

        private OnboardingPage7() {}
    }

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

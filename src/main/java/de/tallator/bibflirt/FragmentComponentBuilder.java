package de.tallator.bibflirt;

public final class FragmentComponentBuilder {
    public final ApplicationComponentImpl singletonCImpl;
    public final ActivityComponentImpl activityCImpl;

    /**
     * The retained component is accepted but not stored; only the application and activity
     * components are kept.
     */
    public FragmentComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl, ActivityComponentImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityCImpl = activityCImpl;
    }
}

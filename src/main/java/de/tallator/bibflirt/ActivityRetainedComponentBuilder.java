package de.tallator.bibflirt;

/**
 * Holds the application component that a retained component is built from.
 */
public final class ActivityRetainedComponentBuilder {
    public final ApplicationComponentImpl singletonCImpl;

    public ActivityRetainedComponentBuilder(ApplicationComponentImpl singletonCImpl) {
        this.singletonCImpl = singletonCImpl;
    }
}

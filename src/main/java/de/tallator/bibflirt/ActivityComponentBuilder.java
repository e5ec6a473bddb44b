package de.tallator.bibflirt;

/**
 * Holds the application and retained components that an activity component is built from.
 */
public final class ActivityComponentBuilder {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl;

   public ActivityComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
   }
}

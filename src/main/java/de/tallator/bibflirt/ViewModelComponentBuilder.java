package de.tallator.bibflirt;

/**
 * Holds the application and retained components that a view-model component is built from.
 */
public final class ViewModelComponentBuilder implements p9.a_2 {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl;

   public ViewModelComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
   }
}

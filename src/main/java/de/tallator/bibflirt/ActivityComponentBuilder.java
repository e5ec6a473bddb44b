/*
 * Builds an ActivityComponentImpl that shares the application and retained components passed in;
 * each build() call yields a new component.
 */
package de.tallator.bibflirt;

public final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl;

   public ActivityComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
   }

   // The activity itself is not kept: the activity component reads only the shared providers.
   @Override
   public ActivityComponentBuilder activity(android.app.Activity activity) {
      return this;
   }

   @Override
   public ActivityComponentImpl build() {
      // The activity passed to activity() is not stored, so each component built here holds only
      // these two parents.
      return new ActivityComponentImpl(singletonCImpl, activityRetainedCImpl);
   }
}

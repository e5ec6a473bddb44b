/*
 * Retained component that keeps one lazily created retained lifecycle and issues
 * activity-component builders linked to itself and the application component.
 */
package de.tallator.bibflirt;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl = this;
   /**
    * DoubleCheck caches the first lifecycle SingletonProvider makes, so repeated
    * getActivityRetainedLifecycle() calls on one component return the same object, while another
    * component gets its own.
    */
   public javax.inject.Provider<dagger.hilt.android.ActivityRetainedLifecycle> lazyllazyActivityRetainedLifecycleProvider;

   public ActivityRetainedComponentImpl(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // SingletonProvider.get() creates a new RetainedLifecycleImpl on every call; it keeps no instance itself.
      this.lazyllazyActivityRetainedLifecycleProvider = dagger.internal.DoubleCheck.provider(new SingletonProvider<>());
   }

   @Override
   public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return this.lazyllazyActivityRetainedLifecycleProvider.get();
   }

   @Override
   public ActivityComponentBuilder activityComponentBuilder() {
      // Passing activityRetainedCImpl lets each activity component reach this same retained
      // component.
      return new ActivityComponentBuilder(singletonCImpl, activityRetainedCImpl);
   }

   public static final class SingletonProvider<T> implements javax.inject.Provider<T> {
      @Override
      public T get() {
         return (T) new dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl();
      }
   }
}

package de.tallator.bibflirt;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl = this;
   public ic.a_2<m9.a_2> lazyllazyActivityRetainedLifecycleProvider;

   public ActivityRetainedComponentImpl(ApplicationComponentImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // SingletonProvider.get() creates a new q9.d_2 on every call; it keeps no instance itself.
      this.lazyllazyActivityRetainedLifecycleProvider = t9.a_2.a(new SingletonProvider<>());
   }

   @Override
   public m9.a_2 getActivityRetainedLifecycle() {
      return this.lazyllazyActivityRetainedLifecycleProvider.get();
   }

   @Override
   public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new builder bound to this retained component.
      return new ActivityComponentBuilder(singletonCImpl, activityRetainedCImpl);
   }

   public static final class SingletonProvider<T> implements ic.a_2<T> {
      @Override
      public T get() {
         return (T) new q9.d_2();
      }
   }
}

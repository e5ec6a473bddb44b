/*
 * Builds a ViewModelComponentImpl for the factory returned by
 * ActivityComponentImpl.getHiltInternalFactoryFactory(); both setters return this unchanged, so
 * nothing per-request reaches the built component.
 */
package de.tallator.bibflirt;

public final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
   public final ApplicationComponentImpl singletonCImpl;
   public final ActivityRetainedComponentImpl activityRetainedCImpl;

   public ViewModelComponentBuilder(ApplicationComponentImpl singletonCImpl, ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
   }

   // The view models here take neither the saved state nor the lifecycle.
   @Override
   public ViewModelComponentBuilder savedStateHandle(androidx.lifecycle.SavedStateHandle handle) {
      return this;
   }

   @Override
   public ViewModelComponentBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle lifecycle) {
      return this;
   }

   @Override
   public ViewModelComponentImpl build() {
      // A new component, and with it a new BriteDorViewModelProvider, comes from each build()
      // call.
      return new ViewModelComponentImpl(singletonCImpl, activityRetainedCImpl);
   }
}

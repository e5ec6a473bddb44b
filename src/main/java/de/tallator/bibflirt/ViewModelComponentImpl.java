/*
 * Supplies BriteDorViewModel through a provider map keyed by class name: each get() of the
 * provider pulls the shared repository from the application component, wraps it in a new
 * GetBriteDorPageUseCase and returns a new BriteDorViewModel. The assisted map is empty, so no
 * view model here is built with assisted arguments.
 */
package de.tallator.bibflirt;

import androidx.lifecycle.ViewModel;

import de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel;

import de.tallator.bibflirt.ui.visitors.domain.repository.BriteDorRepository;

import java.util.Collections;
import java.util.Map;

import ui.visitors.usecase.GetBriteDorPageUseCase;

/**
 * Maps view-model class names to providers; only BriteDorViewModel is registered.
 */
public final class ViewModelComponentImpl extends ViewModelComponentBase {
   public final ApplicationComponentImpl singletonCImpl;
   public BriteDorViewModelProvider factoryProvider;

   public ViewModelComponentImpl(ApplicationComponentImpl singletonCImpl,
            ActivityRetainedComponentImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      // The provider keeps a back reference to this component only to reach singletonCImpl at
      // get() time.
      this.factoryProvider = new BriteDorViewModelProvider<>(this);
   }

   @Override
   public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The key must equal the name set in ActivityComponentImpl.getHiltInternalFactoryFactory(), or
      // this provider is never looked up.
      return Collections.singletonMap("de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel", factoryProvider);
   }

   public Map<String, Object> getHiltViewModelAssistedMap() {
      return Collections.<String, Object>emptyMap();
   }

   public static final class BriteDorViewModelProvider<T> implements javax.inject.Provider<T> {
      public final ViewModelComponentImpl viewModelCImpl;

      public BriteDorViewModelProvider(ViewModelComponentImpl viewModelCImpl) {
         this.viewModelCImpl = viewModelCImpl;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {

         // repositoryProvider is DoubleCheck-wrapped, so every view model shares one
         // BriteDorRepositoryImpl even though each view model and use case is new.
         BriteDorRepository repository = viewModelCImpl.singletonCImpl.repositoryProvider.get();
         GetBriteDorPageUseCase getBriteDorPageUseCase = new GetBriteDorPageUseCase(repository);
         BriteDorViewModel briteDorViewModel = new BriteDorViewModel(getBriteDorPageUseCase);
         return (T) briteDorViewModel;
      }
   }
}

/*
 * Application base that owns one component manager, exposes that manager's component, and injects
 * through ApplicationInjector when created.
 */
package de.tallator.bibflirt;

public abstract class HiltApplication extends BaseApplication implements dagger.hilt.internal.GeneratedComponentManager<Object> {

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager =
      new dagger.hilt.android.internal.managers.ApplicationComponentManager(ApplicationComponentImpl::new);

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  /**
   * Injection runs before super.onCreate, so the base class starts with injection already done.
   */
  @Override
  public void onCreate() {
    ((ApplicationInjector) generatedComponent()).inject();
    super.onCreate();
  }
}

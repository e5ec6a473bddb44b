package de.tallator.bibflirt;

public abstract class HiltApplication extends BaseApplication implements h9.b_2 {

  /**
   * The component manager is created with the application object, so the component graph is
   * available before onCreate runs.
   */
  public final dagger.hilt.android.internal.managers.d_2 componentManager =
      new dagger.hilt.android.internal.managers.d_2(new dagger.hilt.android.internal.managers.e_2() {});

  @Override
  public final Object e() {
    return componentManager.e();
  }

  @Override
  public void onCreate() {
    ((ApplicationInjector) e()).injectApplication((ApplicationMain) this);
    super.onCreate();
  }
}

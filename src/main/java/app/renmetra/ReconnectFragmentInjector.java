package app.renmetra;

/**
 * Entry point the generated component implements. HiltReconnectFragment.inject() casts the
 * component to it.
 */
public interface ReconnectFragmentInjector {
  void injectFragment(ComposeFragment fragment);
}

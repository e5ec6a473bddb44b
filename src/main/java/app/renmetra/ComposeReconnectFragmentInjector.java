/*
 * Injection entry point that the component is cast to for a ComposeReconnectFragment.
 */
package app.renmetra;

import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment;

public interface ComposeReconnectFragmentInjector {
  void injectFragment(ComposeReconnectFragment fragment);
}

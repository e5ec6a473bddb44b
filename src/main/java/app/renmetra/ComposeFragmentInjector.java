/*
 * Injection entry point that the component is cast to for a ComposeBaseFragment.
 */
package app.renmetra;

import de.tallator.bibflirt.ui.compose.ComposeBaseFragment;

public interface ComposeFragmentInjector {
  void injectFragment(ComposeBaseFragment fragment);
}

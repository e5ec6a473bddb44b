/*
 * Injection entry point that fills a DirectMessageFragment's dependencies.
 */
package app.directmessage;

import de.tallator.bibflirt.ui.dm.DirectMessageFragment;

public interface DirectMessageFragmentInjector {
    void injectDirectMessageFragment(DirectMessageFragment directMessageFragment);
}

/*
 * Hook through which HiltBaseFragment hands a ChatFragment to the generated component for
 * injection.
 */
package app.chat.adapter;

import de.tallator.bibflirt.ui.chat.ChatFragment;

public interface ChatFragmentInjector {
    void inject(ChatFragment chatFragment);
}

/*
 * Contract through which the generated component injects a ChatFragment's dependencies.
 */
package app.chat;

import de.tallator.bibflirt.ui.chat.ChatFragment;

public interface ChatFragmentInjector {
    void injectChatFragment(ChatFragment fragment);
}

/*
 * Deferred scroll of a ChatFragment's list view to a position counted back from the end of the
 * list. The target is count plus offset minus position minus 2. For example, with 50 items, offset
 * 0 and position 3, it scrolls smoothly to 45.
 */
package app.chat.adapter;

import de.tallator.bibflirt.ui.chat.ChatFragment;

import app.util.UtilsKt;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollToPositionRunnable implements Runnable {
    public final ChatFragment fragment;
    public final int offset;
    public final int position;

    public ScrollToPositionRunnable(ChatFragment chatFragment, int offset, int position) {
        this.fragment = chatFragment;
        this.offset = offset;
        this.position = position;
    }

    @Override
    public final void run() {
        ChatFragment chatFragment = this.fragment;
        int offset = this.offset;
        int position = this.position;
        KProperty<Object>[] properties = ChatFragment.bindingProperties;
        Intrinsics.checkNotNullParameter(chatFragment, "this$0");
        // The binding is read only after this check, so the runnable does nothing if the fragment
        // is no longer active when it runs.
        if (UtilsKt.isFragmentActive(chatFragment)) {
            chatFragment.getBinding().listView.smoothScrollToPosition((chatFragment.getBinding().listView.getCount() + offset) - position - 2);
        }
    }
}

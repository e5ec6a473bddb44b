/*
 * Handles item clicks for two lists, picked by variant. Variant 0 serves the ChatsFragment list.
 * It marks the clicked chat's last message as seen, refreshes the adapter and sends an intent for
 * ChatActivity to chatsFragment.chatLauncher, or shows an error if the chat has no user. Any other
 * variant serves the MenuFragment list. It maps the clicked row to the boost screen, the own
 * profile, reconnect, notes, account settings or the app rater dialog.
 */
package app.chat.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import coil.memory.MemoryCache;

import de.tallator.bibflirt.R;
import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.models.chat.ModelChat;
import de.tallator.bibflirt.models.payment.ModelUserBasics;
import de.tallator.bibflirt.ui.chat.ChatActivity;
import de.tallator.bibflirt.ui.chat.ChatsFragment;
import de.tallator.bibflirt.ui.compose.ComposeReconnectActivity;
import de.tallator.bibflirt.ui.notes.my.MyNotesActivity;
import de.tallator.bibflirt.ui.payments.BoostActivity;
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity;
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity;

import app.dialog.AppRaterDialogFragment;
import app.zenrenix.MenuFragment;
import app.ui.base.LoggingFragment;
import app.util.ApiUrls;
import app.util.AppContext;

import b0.ErrorHandler;

import ge.Logger2;

import h8.ToastHelper;

import kotlin.jvm.internal.Intrinsics;

import mb.Pair2;

import app.util3.BundleUtils;

import java.util.Arrays;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * 0 means owner is a ChatsFragment and any other value means a MenuFragment. A mismatched pair
     * fails at the cast in onItemClick.
     */
    public final int variant;
    public final Object owner;
    public ListItemClickListener(LoggingFragment fragment, int variant) {
        this.variant = variant;
        this.owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.variant) {
            case 0:
                ChatsFragment chatsFragment = (ChatsFragment) owner;
                ChatsFragment.Companion chatsCompanion = ChatsFragment.companion;
                Intrinsics.checkNotNullParameter(chatsFragment, "this$0");
                ChatListAdapter chatsAdapter = chatsFragment.adapter;
                Intrinsics.checkNotNull(chatsAdapter);
                final ModelChat chatItem = chatsAdapter.getItem(position);
                // The seen flag is read before it is overwritten just below, so ChatActivity
                // receives the state from before this click. A chat with no last message counts as
                // unseen.
                final boolean isChecked = chatItem.getLast_message() == null ? false : chatItem.getLast_message().getSeen();
                if (chatItem.getLast_message() != null) {
                    chatItem.getLast_message().setSeen(true);
                }
                ArrayAdapter<ModelChat> arrayAdapter = chatsFragment.adapter;
                Intrinsics.checkNotNull(arrayAdapter);
                // The message is marked seen locally, and the notify call redraws the row at once.
                arrayAdapter.notifyDataSetChanged();
                // True only when the type is exactly lantaria_received. The value is sent as the
                // is_current_user extra.
                boolean isLantaRiaReceived = chatItem.getType().length() > 0 && Intrinsics.areEqual(chatItem.getType(), "lantaria_received");
                if (chatItem.getUser() != null) {
                    ModelUserBasics user = chatItem.getUser();
                    Intrinsics.checkNotNull(user);
                    int other_user_id = user.getId();
                    // Whatever getChat returns is turned into text and parsed. Text that is not a
                    // plain int is logged and replaced by chat_id 0. For example, 42 gives 42 and
                    // abc gives 0.
                    String chatIdText = String.valueOf(chatItem.getChat());
                    int chatId;
                    try {
                        chatId = Integer.parseInt(chatIdText);
                    } catch (Exception e) {
                        Object[] logArgs = new Object[0];
                        Logger2.tree.logThrowable(e, null, Arrays.copyOf(logArgs, 0));
                        chatId = 0;
                    }
                    Intent intent = new Intent(chatsFragment.getActivity(), ChatActivity.class);
                    intent.putExtra("chatseen", isChecked);
                    intent.putExtra("chat_id", chatId);
                    intent.putExtra("is_current_user", isLantaRiaReceived);
                    intent.putExtra("other_user_id", other_user_id);
                    chatsFragment.chatLauncher.a(intent, null);
                } else {
                    // Without a user there is no other_user_id. The click logs the chat, shows a
                    // misc_error toast and passes the activity to ErrorHandler.onError instead of
                    // opening a chat.
                    Object[] logArgs = {chatItem};
                    Logger2.tree.logMessage("chat.user is null: %s", Arrays.copyOf(logArgs, 1));
                    int messageRes = R.string.misc_error;
                    CharSequence text = AppContext.getAppContext().getResources().getText(messageRes);
                    Intrinsics.checkNotNullExpressionValue(text, "resources.getText(id)");
                    ToastHelper.makeText(text, 0).show();
                    FragmentActivity activity = chatsFragment.getActivity();
                    Intrinsics.checkNotNull(activity);
                    ErrorHandler.onError(activity);
                }
                return;
            default:
                MenuFragment menuFragment = (MenuFragment) owner;
                MenuFragment.Companion menuCompanion = MenuFragment.companion;
                Intrinsics.checkNotNullParameter(menuFragment, "this$0");
                // The boost row sits at a position taken from the config. Rows after it are
                // shifted down by one so the other targets keep fixed indexes 0 to 4. For example,
                // with boost at 2, a click on 3 becomes 2 and opens notes, while a click on 1
                // stays 1 and opens reconnect.
                int position_boost = menuFragment.getConfig().getBoost_position();
                if (position != position_boost) {
                    if (position > position_boost) {
                        position--;
                    }
                    // Index 0 after the shift opens the user's own profile in OtherProfileActivity
                    // with own_profile set.
                    if (position == 0) {
                        OtherProfileActivity.IntentFactory profileIntentFactory = OtherProfileActivity.companion;
                        FragmentActivity profileActivity = menuFragment.getActivity();
                        Intrinsics.checkNotNull(profileActivity);
                        ModelProfile own_profile = menuFragment.getProfile();
                        Intent openProfileIntent = new Intent(profileActivity, OtherProfileActivity.class);
                        openProfileIntent.putExtra("own_profile", true);
                        // When a picture path exists, the resolved URL is wrapped in a coil
                        // MemoryCache.Key and sent as memCacheKey. With no path the extra is left
                        // out.
                        String path = own_profile.getProfilepicturepath();
                        if (path != null) {
                            ApiUrls apiUrls = ApiUrls.instance;
                            String url = String.valueOf(ApiUrls.resolveUrl(path));
                            openProfileIntent.putExtra("memCacheKey", new MemoryCache.Key(url, null, 2));
                        }
                        menuFragment.startActivity(openProfileIntent);
                    } else if (position == 1) {
                        Intent reconnectIntent = new Intent(menuFragment.getActivity(), ComposeReconnectActivity.class);
                        menuFragment.startActivity(reconnectIntent);
                    } else if (position == 2) {
                        Intent notesIntent = new Intent(menuFragment.getActivity(), MyNotesActivity.class);
                        menuFragment.startActivity(notesIntent);
                    } else if (position == 3) {
                        Intent settingsIntent = new Intent(menuFragment.getActivity(), AccountSettingsActivity.class);
                        menuFragment.startActivity(settingsIntent);
                    } else if (position == 4) {
                        // The rater dialog receives extra_source set to menu and is shown on the
                        // child fragment manager, tagged with its class name. Shifted indexes
                        // above 4 match no branch and do nothing.
                        Bundle bundle = BundleUtils.bundleOf(new Pair2<>("extra_source", "menu"));
                        AppRaterDialogFragment appRaterDialogFragment = new AppRaterDialogFragment(null);
                        appRaterDialogFragment.setArguments(bundle);
                        FragmentManager childFragmentManager = menuFragment.getChildFragmentManager();
                        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                        appRaterDialogFragment.show(childFragmentManager, AppRaterDialogFragment.class.getName());
                    }
                } else {
                    Intent boostIntent = new Intent(menuFragment.getActivity(), BoostActivity.class);
                    menuFragment.startActivity(boostIntent);
                }
                return;
        }

    }
}

/*
 * Gives EventBus a prebuilt table of subscriber classes and the handler methods each one exposes,
 * so the bus can look up how to deliver posted objects to a registered instance. A static
 * initializer runs once when the class loads and passes each subscriber description to putIndex,
 * which files it in a shared map keyed by the subscriber class. EventBus then calls
 * getSubscriberInfo with a class and gets that entry back, or null when the class was never added.
 * Every entry lists method name, event type and delivery thread for each handler.
 */
package de.tallator.bibflirt;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Index of the subscriber classes and their subscriber methods, looked up by EventBus. */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class object, so a subclass or a nested holder needs its own
     * key to be found. It is written only during class initialization, which the JVM runs once per
     * class loader, and read afterwards. A second entry for the same class would silently replace
     * the first.
     */
    public static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<Class<?>, SubscriberInfo>();

    static {

        // The true argument is EventBus's shouldCheckSuperclass flag. Each SubscriberMethodInfo
        // pairs a method name with the parameter type it accepts, and ThreadMode.MAIN asks the bus
        // to invoke that method on the Android main thread whatever thread posted the event.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.chat.ChatsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("chatCacheUpdated", m9.ChatCacheUpdatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("chatDeleted", m9.ChatDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserBlockedEvent", m9.UserBlockedEvent.class, ThreadMode.MAIN),
        }));

        // With no thread mode given, the two-argument SubscriberMethodInfo defaults to
        // ThreadMode.POSTING with priority 0 and no sticky delivery, so adReady runs synchronously
        // on whichever thread posts AdReadyEvent.
        putIndex(new SimpleSubscriberInfo(app.zenrenix.AdImpressionTracker.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("adReady", m9.AdReadyEvent.class),
        }));

        // The name subscribe appears three times with different event classes, so these entries
        // point at overloads. The event type is what tells them apart: a posted StreamLoadedEvent
        // reaches the subscribe overload, while StreamLoadEvent goes to onStreamLoadEvent.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.main.MainViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", m9.PusherSubscribeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStreamLoadEvent", m9.StreamLoadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("subscribe", m9.StreamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("subscribe", m9.SubscribeEvent.class, ThreadMode.MAIN),
        }));

        // SubscriptionEvent is listed for many subscriber classes; one post reaches every
        // registered instance of each of them.
        putIndex(new SimpleSubscriberInfo(app.visitors.VisitorsViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(app.payments.PaymentsViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
        }));

        // An event type can be a plain model class; any posted ModelConfig object is handed to
        // onConfigLoaded.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onConfigLoaded", de.tallator.bibflirt.models.ModelConfig.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.registration.RegistrationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFinishLoginEvent", m9.FinishLoginEvent.class, ThreadMode.MAIN),
        }));

        // Nested view-holder classes get their own entries because lookup matches the exact class
        // that registered, not its enclosing class.
        putIndex(new SimpleSubscriberInfo(app.zenrenix.LovedUsersAdapter.LikedNoteHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLikeChanged", m9.LikeChangedEvent.class, ThreadMode.MAIN),
        }));

        // The five-argument form sets priority 0 and sticky true. When an IabCreditsFragment
        // registers, the bus also hands it the last ShowProgressEvent sent with postSticky, if one
        // is held.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.payments.IabCreditsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showProgress", de.tallator.bibflirt.ui.payments.IabActivity.ShowProgressEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Eight handlers are listed here, and each event type maps to exactly one method of this
        // class.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.main.DejavuFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewLocation", m9.NewLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoadingOlder", m9.LoadingOlderEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserWinked", m9.UserWinkedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStreamLoaded", m9.StreamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAdsLoaded", m9.AdsLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onToolbarClicked", m9.ToolbarClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewStreamAvailable", m9.NewStreamAvailableEvent.class, ThreadMode.MAIN),
        }));

        // Like the ad tracker entry above, this handler has no thread mode, so it runs on the
        // posting thread and may not be on the main thread.
        putIndex(new SimpleSubscriberInfo(pusher.PusherConnection.CapabilitiesListener.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appCapabilitiesChangedEvent", m9.AppCapabilitiesChangedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLikeChanged", m9.LikeChangedEvent.class, ThreadMode.MAIN),
        }));

        // ModelPusherData is delivered to this activity under the method name subscribe, a
        // different method from the subscribe overloads listed for MainViewModel.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.chat.ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", de.tallator.bibflirt.models.ModelPusherData.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(app.zenrenix.MenuFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(app.zenrenix.NoteAdapter.NoteViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLikeChanged", m9.LikeChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.profile.my.ProfileFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", de.tallator.bibflirt.models.ModelProfile.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFinishLoginEvent", m9.FinishLoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.main.NotesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewLocation", m9.NewLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStreamLoaded", m9.StreamLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAdsLoaded", m9.AdsLoadedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onToolbarClicked", m9.ToolbarClickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("votesLoaded", m9.VotesLoadedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.phone.ProgressFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("progressUpdated", de.tallator.bibflirt.ui.login.phone.ProgressFragment.ProgressUpdatedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.dm.DirectMessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", m9.SubscriptionEvent.class, ThreadMode.MAIN),
        }));

        // A base class gets its own entry, keyed by its own class object, separate from any
        // subclass entries.
        putIndex(new SimpleSubscriberInfo(app.ui.base.BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpdateUIEvent", m9.UpdateUiEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.phone.CodeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("authResult", m9.AuthResultEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(app.notes.mine.MyNotesAdapter.NoteViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLikeChanged", m9.LikeChangedEvent.class, ThreadMode.MAIN),
        }));

        // updateBadgeCount receives ModelPusherGeneralUpdate objects directly, so any such model
        // posted on the bus reaches it on the main thread.
        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBadgePopularEvent", m9.BadgePopularEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("updateBadgeCount", de.tallator.bibflirt.models.ModelPusherGeneralUpdate.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.LoginOtherActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFinishLoginEvent", m9.FinishLoginEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Files the description under its own subscriber class. Because put overwrites, the last call
     * for a given class wins.
     */
    private static void putIndex(SubscriberInfo info) {
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus with each class it needs handler details for. It does a single map lookup
     * and never builds new entries.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        // A missing key and a stored null both come back as null, which tells the caller this
        // index has nothing for that class.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

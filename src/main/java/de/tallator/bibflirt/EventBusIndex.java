/*
 * Provides a prebuilt greenrobot EventBus subscriber index, so EventBus can find subscriber
 * methods from a table instead of scanning classes by reflection. The static initializer calls
 * register once per subscriber class, each time with an array of method descriptors giving method
 * name, event class, thread mode, priority and sticky flag. register stores these in one static
 * map keyed by subscriber class, and getSubscriberInfo is the lookup EventBus calls with a
 * subscriber's class. Method names here must match real methods on the listed classes, since
 * EventBus resolves each one by name and event type when the entry is used.
 */
package de.tallator.bibflirt;

import app.main.background.AdReadyTracker;
import de.tallator.bibflirt.manager.HttpClients;
import app.base.BaseActivity;
import app.event.AuthResultEvent;
import app.event.ChatCacheUpdatedEvent;
import app.event.ChatDeletedEvent;
import app.event.CountEvent;
import app.event.FacebookAdsLoadedEvent;
import app.event.FinishLoginEvent;
import app.event.FlagPair;
import app.event.FlirtIdsEvent;
import app.event.IntPair;
import app.event.LikeChangeEvent;
import app.event.LoadingOlderEvent;
import app.event.MessageCountEvent;
import app.event.NewLocationEvent;
import app.event.NewProfileVisitorsEvent;
import app.event.NewStreamAvailableEvent;
import de.tallator.bibflirt.eventbus.CapabilityEvent;
import app.event.StreamLoadEvent;
import app.event.StreamLoadedEvent;
import app.event.StringPair;
import app.event.SubscriptionEvent;
import app.event.UserBlockedEvent;
import app.event.UserWinkedEvent;
import visitors.VisitorsViewModel;

import de.tallator.bibflirt.models.ModelConfig;
import de.tallator.bibflirt.models.ModelProfile;
import de.tallator.bibflirt.models.ModelPusherData;
import de.tallator.bibflirt.models.ModelPusherGeneralUpdate;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.login.LoginOtherActivity;
import de.tallator.bibflirt.ui.login.phone.ProgressFragment;
import de.tallator.bibflirt.ui.main.DejavuFragment;
import de.tallator.bibflirt.ui.main.ZenreNixAdapter;
import de.tallator.bibflirt.ui.main.MainActivity;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.main.NotesAdapter;
import de.tallator.bibflirt.ui.main.NotesFragment;
import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment;
import de.tallator.bibflirt.ui.notes.my.MyNotesAdapter;
import de.tallator.bibflirt.ui.payments.IabActivity;
import de.tallator.bibflirt.ui.payments.IabCreditsFragment;
import de.tallator.bibflirt.ui.profile.my.ProfileFragment;
import de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public final class EventBusIndex implements SubscriberInfoIndex {
  /**
   * Raw map from subscriber Class to its SimpleSubscriberInfo, filled by register. Creating an
   * instance to call getSubscriberInfo triggers class initialisation, so the static block has run
   * before any lookup.
   */
  public static final HashMap subscriberInfoMap = new HashMap<>();

  static {

    // The true argument is the shouldCheckSuperclass parameter of SimpleSubscriberInfo, and every
    // entry passes the same value. This holder receives only LikeChangeEvent, on the main thread.
    register(new SimpleSubscriberInfo(MyNotesAdapter.NoteViewHolder.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, 0, false),
    }));


    // ChatsFragment reacts to three events: cache updates, chat deletions and blocked users, each
    // delivered on the main thread.
    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.chat.ChatsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("chatCacheUpdated", ChatCacheUpdatedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("chatDeleted", ChatDeletedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onUserBlockedEvent", UserBlockedEvent.class, ThreadMode.MAIN, 0, false),
    }));



    // DejavuFragment has seven handlers, the most of any entry, and all of them run on the main
    // thread with priority 0 and no sticky delivery.
    register(new SimpleSubscriberInfo(DejavuFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onNewLocation", NewLocationEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onLoadingOlder", LoadingOlderEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onUserWinked", UserWinkedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onStreamLoaded", StreamLoadedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onAdsLoaded", FacebookAdsLoadedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onToolbarClicked", FlagPair.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onNewStreamAvailable", NewStreamAvailableEvent.class, ThreadMode.MAIN, 0, false),
    }));


    register(new SimpleSubscriberInfo(DiscoveryPreferencesActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));


    // LoginActivity, LoginOtherActivity and RegistrationActivity each declare onFinishLoginEvent.
    // A single FinishLoginEvent therefore reaches every one of them that is registered when it is
    // posted.
    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.LoginActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, 0, false),
    }));



    // The key is the exact class BaseActivity. A subclass instance is looked up under its own
    // class first, because the map holds no inheritance.
    register(new SimpleSubscriberInfo(BaseActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onUpdateUIEvent", StringPair.class, ThreadMode.MAIN, 0, false),
    }));


    register(new SimpleSubscriberInfo(LoginOtherActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, 0, false),
    }));



    register(new SimpleSubscriberInfo(NoteDetailsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, 0, false),
    }));



    // The event type is the nested ProgressFragment.ProgressEvent, so posting that nested type is
    // what reaches progressUpdated.
    register(new SimpleSubscriberInfo(ProgressFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("progressUpdated", ProgressFragment.ProgressEvent.class, ThreadMode.MAIN, 0, false),
    }));



    // NotesFragment shares four of its event types with DejavuFragment, and also uses votesLoaded
    // for FlirtIdsEvent.
    register(new SimpleSubscriberInfo(NotesFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onNewLocation", NewLocationEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onStreamLoaded", StreamLoadedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onAdsLoaded", FacebookAdsLoadedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onToolbarClicked", FlagPair.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("votesLoaded", FlirtIdsEvent.class, ThreadMode.MAIN, 0, false),
    }));


    register(new SimpleSubscriberInfo(NotesAdapter.ZenreNixHolder.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, 0, false),
    }));


    // Uses the two-argument form, with no ThreadMode, as the
    // HeaderInterceptor entry further down does.
    register(new SimpleSubscriberInfo(AdReadyTracker.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("adReady", IntPair.class),
    }));


    register(new SimpleSubscriberInfo(ZenreNixAdapter.NoteViewHolder.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, 0, false),
    }));


    // This is the only entry whose last argument is true; every other five-argument entry passes
    // false.
    register(new SimpleSubscriberInfo(IabCreditsFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("showProgress", IabActivity.MessageEvent.class, ThreadMode.MAIN, 0, true),
    }));

    // VisitorsViewModel, DirectMessageFragment, BriteDorViewModel, BoostFragment, MainViewModel
    // and DiscoveryPreferencesActivity each declare onSubscriptionEvent. One SubscriptionEvent
    // fans out to all of them that are registered.
    register(new SimpleSubscriberInfo(VisitorsViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));


    // subscribe appears three times here, and the entries differ only in event class. EventBus
    // finds each overload by name plus parameter type, so changing one overload's parameter breaks
    // its entry.
    register(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("subscribe", StreamLoadedEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("onBadgePopularEvent", CountEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("subscribe", MessageCountEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("subscribe", NewProfileVisitorsEvent.class, ThreadMode.MAIN, 0, false),
        new SubscriberMethodInfo("updateBadgeCount", ModelPusherGeneralUpdate.class, ThreadMode.MAIN, 0, false),
    }));


    // ProfileFragment receives ModelProfile objects directly as events.
    register(new SimpleSubscriberInfo(ProfileFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("subscribe", ModelProfile.class, ThreadMode.MAIN, 0, false),
    }));


    register(new SimpleSubscriberInfo(DirectMessageFragment.class, true, new SubscriberMethodInfo[] {
        new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));

    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));

    // ChatActivity takes ModelPusherData events on the main thread.
    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.chat.ChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("subscribe", ModelPusherData.class, ThreadMode.MAIN, 0, false),
    }));

    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.registration.RegistrationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, 0, false),
    }));

    // Two-argument descriptor, which greenrobot fills in as ThreadMode.POSTING, priority 0 and not
    // sticky. appCapabilitiesChangedEvent therefore runs on whichever thread posts the
    // CapabilityEvent.
    register(new SimpleSubscriberInfo(HttpClients.HeaderInterceptor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appCapabilitiesChangedEvent", CapabilityEvent.class),
    }));

    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.payments.BoostFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));

    // CodeFragment receives authentication results as AuthResultEvent.
    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.phone.CodeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("authResult", AuthResultEvent.class, ThreadMode.MAIN, 0, false),
    }));

    // MainViewModel is the only subscriber of StreamLoadEvent, which is a different type from the
    // StreamLoadedEvent used by MainActivity and the fragments.
    register(new SimpleSubscriberInfo(MainViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStreamLoadEvent", StreamLoadEvent.class, ThreadMode.MAIN, 0, false),
            new SubscriberMethodInfo("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, 0, false),
    }));

    // LoginFragment receives ModelConfig as its config event.
    register(new SimpleSubscriberInfo(de.tallator.bibflirt.ui.login.LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onConfigLoaded", ModelConfig.class, ThreadMode.MAIN, 0, false),
    }));


  }

  /**
   * Keys on info.getSubscriberClass(). Registering again with an equal key replaces the earlier
   * entry in the HashMap; it does not merge the two arrays.
   */
  public static void register(SimpleSubscriberInfo info) {
    subscriberInfoMap.put(info.getSubscriberClass(), info);
  }

  @Override
  public final SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
    // Returns the stored entry for exactly this class, or null when that class has no entry of its
    // own. This method does no superclass lookup.
    SubscriberInfo info = (SubscriberInfo) subscriberInfoMap.get(subscriberClass);
    if (info != null) {
      return info;
    } else {
      return null;
    }
  }
}

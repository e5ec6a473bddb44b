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

/**
 * Lookup table from subscriber class to its entries, filled once by the static block when the
 * class is first loaded. Lookups match the exact class only, so a subclass of a listed class, such
 * as a subclass of BaseActivity, finds nothing here unless it is listed itself.
 */
public final class EventBusIndex implements me.c_2 {
  public static final HashMap subscriberInfoMap = new HashMap<>();

  static {

    // Each entry pairs a name string with an event class and a ThreadMode. On greenrobot EventBus,
    // MAIN means delivery on the Android main thread. Keep the strings in step with the
    // subscriber's method names when renaming.
    register(new me.a_2(MyNotesAdapter.NoteViewHolder.class, new me.d_2[] {
        new me.d_2("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(de.tallator.bibflirt.ui.chat.ChatsFragment.class, new me.d_2[] {
        new me.d_2("chatCacheUpdated", ChatCacheUpdatedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("chatDeleted", ChatDeletedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onUserBlockedEvent", UserBlockedEvent.class, ThreadMode.MAIN, false),
    }));



    register(new me.a_2(DejavuFragment.class, new me.d_2[] {
        new me.d_2("onNewLocation", NewLocationEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onLoadingOlder", LoadingOlderEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onUserWinked", UserWinkedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onStreamLoaded", StreamLoadedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onAdsLoaded", FacebookAdsLoadedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onToolbarClicked", FlagPair.class, ThreadMode.MAIN, false),
        new me.d_2("onNewStreamAvailable", NewStreamAvailableEvent.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(DiscoveryPreferencesActivity.class, new me.d_2[] {
        new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(de.tallator.bibflirt.ui.login.LoginActivity.class, new me.d_2[] {
        new me.d_2("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, false),
    }));



    register(new me.a_2(BaseActivity.class, new me.d_2[] {
        new me.d_2("onUpdateUIEvent", StringPair.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(LoginOtherActivity.class, new me.d_2[] {
        new me.d_2("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, false),
    }));



    register(new me.a_2(NoteDetailsFragment.class, new me.d_2[] {
        new me.d_2("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, false),
    }));



    register(new me.a_2(ProgressFragment.class, new me.d_2[] {
        new me.d_2("progressUpdated", ProgressFragment.ProgressEvent.class, ThreadMode.MAIN, false),
    }));



    register(new me.a_2(NotesFragment.class, new me.d_2[] {
        new me.d_2("onNewLocation", NewLocationEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onStreamLoaded", StreamLoadedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onAdsLoaded", FacebookAdsLoadedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onToolbarClicked", FlagPair.class, ThreadMode.MAIN, false),
        new me.d_2("votesLoaded", FlirtIdsEvent.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(NotesAdapter.ZenreNixHolder.class, new me.d_2[] {
        new me.d_2("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, false),
    }));


    // Uses the two-argument form, with the event class first and no ThreadMode, as the
    // HeaderInterceptor entry further down does.
    register(new me.a_2(AdReadyTracker.class, new me.d_2[] {
        new me.d_2(IntPair.class, "adReady"),
    }));


    register(new me.a_2(ZenreNixAdapter.NoteViewHolder.class, new me.d_2[] {
        new me.d_2("onLikeChanged", LikeChangeEvent.class, ThreadMode.MAIN, false),
    }));


    // This is the only entry whose last argument is true; every other four-argument entry passes
    // false.
    register(new me.a_2(IabCreditsFragment.class, new me.d_2[] {
        new me.d_2("showProgress", IabActivity.MessageEvent.class, ThreadMode.MAIN, true),
    }));

    register(new me.a_2(VisitorsViewModel.class, new me.d_2[] {
            new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));


    // The name "subscribe" appears three times here, so only the event class tells these entries
    // apart. Each pair of name and event class has to stay unique within a class.
    register(new me.a_2(MainActivity.class, new me.d_2[] {
        new me.d_2("subscribe", StreamLoadedEvent.class, ThreadMode.MAIN, false),
        new me.d_2("onBadgePopularEvent", CountEvent.class, ThreadMode.MAIN, false),
        new me.d_2("subscribe", MessageCountEvent.class, ThreadMode.MAIN, false),
        new me.d_2("subscribe", NewProfileVisitorsEvent.class, ThreadMode.MAIN, false),
        new me.d_2("updateBadgeCount", ModelPusherGeneralUpdate.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(ProfileFragment.class, new me.d_2[] {
        new me.d_2("subscribe", ModelProfile.class, ThreadMode.MAIN, false),
    }));


    register(new me.a_2(DirectMessageFragment.class, new me.d_2[] {
        new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel.class, new me.d_2[] {
            new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.chat.ChatActivity.class, new me.d_2[] {
            new me.d_2("subscribe", ModelPusherData.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.registration.RegistrationActivity.class, new me.d_2[] {
            new me.d_2("onFinishLoginEvent", FinishLoginEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(HttpClients.HeaderInterceptor.class, new me.d_2[] {
            new me.d_2(CapabilityEvent.class, "appCapabilitiesChangedEvent"),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.payments.BoostFragment.class, new me.d_2[] {
            new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.login.phone.CodeFragment.class, new me.d_2[] {
            new me.d_2("authResult", AuthResultEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(MainViewModel.class, new me.d_2[] {
            new me.d_2("onStreamLoadEvent", StreamLoadEvent.class, ThreadMode.MAIN, false),
            new me.d_2("onSubscriptionEvent", SubscriptionEvent.class, ThreadMode.MAIN, false),
    }));

    register(new me.a_2(de.tallator.bibflirt.ui.login.LoginFragment.class, new me.d_2[] {
            new me.d_2("onConfigLoaded", ModelConfig.class, ThreadMode.MAIN, false),
    }));


  }

  /**
   * Keys on info.a. Registering again with an equal key replaces the earlier entry in the HashMap;
   * it does not merge the two arrays.
   */
  public static void register(me.a_2 info) {
    subscriberInfoMap.put(info.a, info);
  }

  @Override
  public final me.b_2 a(Class<?> subscriberClass) {
    // A class that was never registered yields null. The cast holds for values put in by register.
    me.b_2 info = (me.b_2) subscriberInfoMap.get(subscriberClass);
    // Both branches give the same result, and null means this index has no entry for the class.
    if (info != null) {
      return info;
    } else {
      return null;
    }
  }
}
